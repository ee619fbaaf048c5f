// Stand-in for the plugin framework (a plugin loader that can't be had here): the answer to a
// plugin's call into the game (code 0 success, -1 failure, -2 timeout).
package com.tencent.estv.shadow.common.whitelist;

public interface PluginCallback {
    void onResult(int code, String data);
}
