// Stand-in for the JS UI engine (a host, not rebuilt): a view the engine hands touches to.
package com.tencent.mtt.hippy.uimanager;

public interface HippyViewBase {
    NativeGestureDispatcher getGestureDispatcher();

    void setGestureDispatcher(NativeGestureDispatcher dispatcher);
}
