// Stand-in for the plugin framework (a plugin loader that can't be had here): the plugin's calls
// into the game's process and engine, which the host implements.
package com.tencent.estv.shadow.common.whitelist;

public interface GameCaller {
    void callGameProcess(String method, String param, byte[] data, PluginCallback callback);

    void callGameEngine(String info, PluginCallback callback);
}
