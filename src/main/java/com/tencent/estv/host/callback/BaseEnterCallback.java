/*
 * Gives every EnterCallback method an empty body, so subclasses override only the events they
 * handle.
 */
package com.tencent.estv.host.callback;

import android.view.View;

import com.tencent.estv.shadow.dynamic.host.EnterCallback;

public abstract class BaseEnterCallback implements EnterCallback {

    @Override
    public void onShowLoadingView(View v) {
    }

    @Override
    public void onCloseLoadingView() {

    }

    @Override
    public void onEnterComplete() {
    }

    @Override
    public void onEnterError(String errorCode) {
    }
}
