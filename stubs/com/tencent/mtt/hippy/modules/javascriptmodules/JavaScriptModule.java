// Stand-in for the JS UI engine (a host, not rebuilt): a module implemented by the page's script.
package com.tencent.mtt.hippy.modules.javascriptmodules;

public interface JavaScriptModule {
}
