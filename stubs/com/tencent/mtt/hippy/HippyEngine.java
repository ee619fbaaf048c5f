// Stand-in for the JS UI engine (a host that runs the pages' scripts, not rebuilt): an engine
// whose context hands out JS modules that record the calls made on them.
package com.tencent.mtt.hippy;

public class HippyEngine {
    private final HippyEngineContext engineContext = new HippyEngineContext();

    public HippyEngineContext getEngineContext() {
        return engineContext;
    }
}
