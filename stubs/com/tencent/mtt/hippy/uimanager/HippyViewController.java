// Stand-in for the JS UI engine (a host, not rebuilt): the base of a component's controller,
// through which the engine makes its views and hands them the script's calls.
package com.tencent.mtt.hippy.uimanager;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.modules.Promise;

public abstract class HippyViewController<T extends View & HippyViewBase> {
    protected abstract T createViewImpl(Context context);

    public T createView(Context context) {
        return createViewImpl(context);
    }

    public void dispatchFunction(T view, String functionName, HippyArray params) {
    }

    public void dispatchFunction(T view, String functionName, HippyArray params, Promise promise) {
    }
}
