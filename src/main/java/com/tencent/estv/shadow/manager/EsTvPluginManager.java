/*
 * Routes host requests, chosen by a numeric id, to plugin install, preload, activity launch and
 * method calls. Preloads, launches and method calls without a result are queued on one background
 * thread, so they run one at a time in the order they were submitted. Calls that need a result run
 * on the caller's thread. A preload keeps the installed plugin and its process choice in fields,
 * and later activity launches reuse both. The process choice picks one of two host service
 * classes.
 */
package com.tencent.estv.shadow.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.estv.shadow.core.manager.installplugin.InstalledPlugin;
import com.tencent.estv.shadow.dynamic.host.EnterCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EsTvPluginManager extends FastPluginManager {
    private Context mCurrentContext;

    /**
     * 单线程执行器,预加载、启动Activity等操作在此执行,独立于UI线程
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private InstalledPlugin mInstalledPlugin;
    /** The process choice of the last preload, which activity starts keep unless they give one. */
    private boolean mPreloadMultiProcess;


    public EsTvPluginManager(Context context) {
        super(context);
        mCurrentContext = context;
    }

    /**
     * Returns the fixed name of this manager.
     */
    @Override
    protected String getName() {
        return "estv-dynamic-manager";
    }

    /**
     * Accepts only one part key and rejects any other with an exception. The Boolean is unboxed,
     * so a null multiProcess throws instead of choosing a service. For example, the accepted key
     * with true gives PluginProcessPPS, and with false gives PluginInProcessPPS.
     */
    @Override
    protected String getPluginProcessServiceName(String partKey, Boolean multiProcess) {
        // 这里可以通过partKey来选择进程
        if (!"shadow-app".equals(partKey)) {
            throw new IllegalArgumentException("unexpected plugin load request: " + partKey);
        }
        if (multiProcess) {
            return "com.tencent.estv.host.PluginProcessPPS";
        } else {
            return "com.tencent.estv.host.PluginInProcessPPS";
        }
    }


    /**
     * 1000 preloads, 1002 starts an activity and 1003 calls a plugin method. Any other id, for
     * example 1001, throws on the caller's thread.
     */
    @Override
    public void enter(Context context, long fromId, Bundle bundle, EnterCallback callback) {
        if (fromId == 1000L) {
            onPreload(context, bundle, callback);
        } else if (fromId == 1002L) {
            onStartActivity(context, bundle, callback);
        } else if (fromId == 1003L) {
            onCallMethod(context, bundle, callback);
        } else {
            throw new IllegalArgumentException("不认识的fromId==" + fromId);
        }
    }
    /**
     * fromId == 1003
     * 调用插件中的方法
     */
    private void onCallMethod(Context context, Bundle bundle, final EnterCallback callback) {
        // A missing key yields null. The value is passed on unchecked.
        String className = bundle.getString("KEY_CLASSNAME");
        String methodName = bundle.getString("KEY_METHOD");
        String json = bundle.getString("KEY_PARAMS");
        final String partKey = bundle.getString("KEY_PLUGIN_PART_KEY");
        //防止宿主没有获取返回值的需求,可以回调.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                callMethod(partKey, className,methodName,json,callback);
            }
        });
    }
    /**
     * 远程调用后可以获取返回值
     * */
    public String onCallMethodWithResult(Context context, Bundle bundle, final EnterCallback callback)
    {
        String className = bundle.getString("KEY_CLASSNAME");
        String methodName = bundle.getString("KEY_METHOD");
        String json = bundle.getString("KEY_PARAMS");
        final String partKey = bundle.getString("KEY_PLUGIN_PART_KEY");
        // Runs directly on the calling thread, not on the executor, so the caller blocks until the
        // result returns.
        return  callMethodWithResult(partKey,className,methodName,json,callback);
    }
    /**
     * fromId == 1000
     */
    private void onPreload(final Context context, final Bundle bundle, final EnterCallback callback) {
        final String pluginZipPath = bundle.getString("PLUGIN_ZIP_PATH");
        final String partKey = bundle.getString("KEY_PLUGIN_PART_KEY");
        // getBoolean gives false when the key is absent, so a preload without the key loads
        // in-process.
        final Boolean multiProcess = bundle.getBoolean("KEY_MULTI_PROCESS");
        // This is set on the caller's thread before the task is queued, so a launch submitted
        // right after already sees it.
        mPreloadMultiProcess = multiProcess;
        // OAT deletion defaults to true when the bundle leaves it out.
        setShouldDeleteOat(bundle.getBoolean("KEY_DELETE_OAT", true));

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //这里简单起见,直接使用了硬编码.
                    //在实际应用中,插件可能会有多个,需要对插件本身做管理.
                    //有一些启动必须的,常驻内存的插件,可以in-process的方式在宿主刚启动时就进行安装和加载.
                    //不是常驻的或者体积较大的,会需要时才加载的插件,可以是在需要时才进行安装.
                    mInstalledPlugin = installPlugin(pluginZipPath, null, true);
                    preloadPlugin(mInstalledPlugin, partKey, multiProcess);
                    if (callback != null) {
                        callback.onEnterComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onEnterError("preload error:" + e.getMessage());
                    }
                }
            }
        });
    }
    /**
     * 启动插件Activity
     * fromId == 1002
     */
    private void onStartActivity(final Context context, Bundle bundle, final EnterCallback callback) {
        final String pluginZipPath = bundle.getString("PLUGIN_ZIP_PATH");
        final String partKey = bundle.getString("KEY_PLUGIN_PART_KEY");
        final String className = bundle.getString("KEY_ACTIVITY_CLASSNAME");
        // If the key is missing, the choice of the last preload is used. If no preload has run,
        // the default is false.
        final Boolean multiProcess = bundle.getBoolean("KEY_MULTI_PROCESS", mPreloadMultiProcess);

        // Checked before queuing, so the caller gets the exception directly and no task is
        // submitted.
        if (className == null) {
            throw new NullPointerException("className == null");
        }
        final Bundle extras = bundle.getBundle("KEY_EXTRAS");
        executorService.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    // Installs only if no plugin is installed yet. Once a plugin exists, this
                    // request's zip path is not used.
                    if (mInstalledPlugin == null) {
                        //这里简单起见,直接使用了硬编码.
                        //在实际应用中,插件可能会有多个,需要对插件本身做管理.
                        //有一些启动必须的,常驻内存的插件,可以in-process的方式在宿主刚启动时就进行安装和加载.
                        //不是常驻的或者体积较大的,会需要时才加载的插件,可以是在需要时才进行安装.
                        mInstalledPlugin = installPlugin(pluginZipPath, null, true);
                    }

                    Intent pluginIntent = new Intent();
                    // The component names the host package, because the plugin activity is reached
                    // through the host.
                    pluginIntent.setClassName(context.getPackageName(), className);
                    if (extras != null) {
                        // replaceExtras drops anything already on the intent and uses the given
                        // bundle's entries instead.
                        pluginIntent.replaceExtras(extras);
                    }

                    // The activity is started with the installed plugin, the part key and the
                    // chosen process mode.
                    startPluginActivity(mInstalledPlugin, partKey, pluginIntent, multiProcess);
                    if (callback != null) {
                        callback.onEnterComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onEnterError("onStartActivity error:" + e.getMessage());
                    }
                }
            }
        });
    }
}
