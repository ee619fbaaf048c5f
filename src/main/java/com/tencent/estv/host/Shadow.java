/*
 * Builds argument bundles and passes them to the plugin manager's enter, either to open an
 * activity inside the plugin or to invoke a named method on a named class. All three entry points
 * set the same plugin part key and get the manager from PluginManagerWrap's single lazily created
 * instance. Only callMethodWithResult returns a value.
 */
package com.tencent.estv.host;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.estv.host.flowTaskLib.GeneralExecutor;
import com.tencent.estv.shadow.dynamic.host.EnterCallback;
import com.tencent.estv.shadow.dynamic.host.PluginManager;
import com.tencent.estv.shadow.manager.EsTvPluginManager;

import java.io.File;

public class Shadow {

    private static final String TAG = "livesdk_Shadow";

    /**
     * 启动插件特定的Activity
     */
    public static void startActivity(final Context context, final File pluginZipFile, final String activityClass, final Bundle extras) {
        Log.d(TAG, "startActivity: " + activityClass);
        // The bundle is built and enter is called on the executor, so this method returns before
        // the plugin starts, and no callback is passed to enter.
        GeneralExecutor.executor().execute(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("PLUGIN_ZIP_PATH", pluginZipFile.getAbsolutePath());
                bundle.putString("KEY_PLUGIN_PART_KEY", "shadow-app");
                bundle.putString("KEY_ACTIVITY_CLASSNAME", activityClass);

                // Extras are nested under their own key rather than merged in, and are left out
                // when null.
                if (extras != null) {
                    bundle.putBundle("KEY_EXTRAS", extras);
                }

                PluginManagerWrap.getInstance(context).enter(context, 1002L, bundle, null);
            }
        });
    }

    public static void callMethod(final Context context, final String clazzName, final String method, final String paramsJson, EnterCallback enterCallback) {
        final Bundle bundle = new Bundle();
        bundle.putString("KEY_PARAMS", paramsJson);
        bundle.putString("KEY_METHOD", method);
        bundle.putString("KEY_CLASSNAME", clazzName);
        bundle.putString("KEY_PLUGIN_PART_KEY", "shadow-app");

        // Unlike startActivity, this calls enter on the caller's thread and passes enterCallback
        // straight through.
        PluginManagerWrap.getInstance(context).enter(context, 1003L, bundle, enterCallback);
    }

    public static String callMethodWithResult(final Context context, final String clazzName, final String method, final String paramsJson, EnterCallback enterCallback) {
        final Bundle bundle = new Bundle();
        bundle.putString("KEY_PARAMS", paramsJson);
        bundle.putString("KEY_METHOD", method);
        bundle.putString("KEY_CLASSNAME", clazzName);
        bundle.putString("KEY_PLUGIN_PART_KEY", "shadow-app");
        PluginManager pluginManager = PluginManagerWrap.getInstance(context);
        // A direct result is only available from EsTvPluginManager; any other manager gives an
        // empty string without the method ever being called.
        if (pluginManager instanceof EsTvPluginManager) {
            return ((EsTvPluginManager) pluginManager).onCallMethodWithResult(context, bundle, enterCallback);
        }
        return "";
    }
}
