/*
 * Lazily creates one EsTvPluginManager, held in a static field, and returns it on every later
 * call.
 */
package com.tencent.estv.host;

import android.content.Context;

import com.tencent.estv.shadow.dynamic.host.PluginManager;
import com.tencent.estv.shadow.manager.EsTvPluginManager;

public class PluginManagerWrap {

    private static PluginManager INSTANCE;

    public static PluginManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new EsTvPluginManager(context);
        }
        return INSTANCE;
    }
}
