/*
 * Plain fields for a JSON decoder to fill; toString prints all three for logging.
 */
package com.tencent.estv.livesdk.pluginproc.bean;

/** Where a newer file is: its version, URL and SHA-256. */
public class UpdateCfg {
    public long ver;
    public String url;
    public String hash;

    @Override
    public String toString() {
        return "UpdateCfg{ver=" + ver + ", url=" + url + ", hash=" + hash + "}";
    }
}
