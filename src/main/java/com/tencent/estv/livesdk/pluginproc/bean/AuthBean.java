/*
 * Plain data holder for authorization results: an encryption type, keys, tokens, a
 * string-to-string config map, address lists and an expiry number, with nested GroupAp records
 * grouping a type, an address and a list of ports.
 */
package com.tencent.estv.livesdk.pluginproc.bean;

import java.util.List;
import java.util.Map;

public class AuthBean {
    public int encrypt_type;
    public String auth_key;
    public Map<String, String> config_key;
    public String[] api_ap_list;
    public String auth_token;
    public GroupAp[] group_ap_list;

    public String kaibo_openid;
    public String access_token;
    public String refresh_token;
    public String uuid;

    public int expire_in;

    public static class GroupAp {
        public int type;
        public String ap;
        public List<Integer> port_list;
    }
}
