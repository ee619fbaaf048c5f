// Stand-in for the plugin framework (a plugin loader that can't be had here): what entering a
// plugin reports.
package com.tencent.estv.shadow.dynamic.host;

import android.view.View;

import java.util.Map;

public interface EnterCallback {
    void onShowLoadingView(View view);

    void onCloseLoadingView();

    void onEnterComplete();

    void onEnterError(String error);

    void onLoadComplete(Map<String, Object> results);
}
