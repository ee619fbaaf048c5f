// Stand-in for the JS UI engine (a host, not rebuilt): an engine's context.
package com.tencent.mtt.hippy;

import com.tencent.mtt.hippy.modules.HippyModuleManager;

public class HippyEngineContext {
    private final HippyModuleManager moduleManager = new HippyModuleManager();

    public HippyModuleManager getModuleManager() {
        return moduleManager;
    }
}
