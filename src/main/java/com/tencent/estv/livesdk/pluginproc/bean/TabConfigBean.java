/*
 * Wraps a list of EntryTab records, each with a product id, a product name and two integer
 * switches.
 */
package com.tencent.estv.livesdk.pluginproc.bean;

import java.util.List;

public class TabConfigBean {
    public class EntryTab {
        public String product_id;
        public String product_name;
        public int product_switch;
        public int h5_switch;
    }

    public List<EntryTab> product_tab_list;
}
