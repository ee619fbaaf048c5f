// Stand-in for the JS UI engine (a host, not rebuilt): passes a view's touches to the page's
// script, which is not here, so none is taken.
package com.tencent.mtt.hippy.uimanager;

import android.view.MotionEvent;

public class NativeGestureDispatcher {
    public boolean handleTouchEvent(MotionEvent event) {
        return false;
    }
}
