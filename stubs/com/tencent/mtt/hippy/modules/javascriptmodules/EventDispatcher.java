// Stand-in for the JS UI engine (a host, not rebuilt): native events to the page's script.
package com.tencent.mtt.hippy.modules.javascriptmodules;

public interface EventDispatcher extends JavaScriptModule {
    void receiveNativeEvent(String eventName, Object params);
}
