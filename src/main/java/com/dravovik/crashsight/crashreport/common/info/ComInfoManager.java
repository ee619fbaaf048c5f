/*
 * Builds, once per process, the crash module's view of its app: process name, OS version, root
 * folder and launch time. It also holds fields that other parts fill in, such as the app id, the
 * strategy JSON, the native log interface and the key-value maps. getCommonInfo creates it from a
 * context; getInstance only reads it.
 */
package com.dravovik.crashsight.crashreport.common.info;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** What the crash module knows of the app it runs in; one per process, made by getCommonInfo. */
public class ComInfoManager {
    private static ComInfoManager instance;

    public String processName;
    public String osVersion = Build.VERSION.RELEASE;
    /** The last strategy from the server, as JSON. */
    public String strategyStr;
    /** The native library's log, once the native handler is made. */
    public NativeInterface nativeInterface;
    /** The app id given at init. */
    public String appId;
    /**
     * Concurrent maps allow use from any thread, but they reject null keys and null values.
     */
    public final Map<String, String> userKeyValues = new ConcurrentHashMap<>();
    /** Versions of the game's SDKs by name. */
    public final Map<String, String> csSdkInfo = new ConcurrentHashMap<>();
    private final String rootBaseDir;
    /**
     * Set when the instance is built, which is the first getCommonInfo call, not necessarily the
     * app's start.
     */
    private final long appLaunchTime = System.currentTimeMillis();

    private ComInfoManager(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The name is taken from the running process whose pid is this one; if none matches,
        // processName stays null.
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                processName = info.processName;
                break;
            }
        }
        // The folder is the crashsight folder inside the app's files folder, made here so later
        // writers such as the dump routine find it.
        rootBaseDir = new File(context.getFilesDir(), "crashsight").getAbsolutePath();
        new File(rootBaseDir).mkdirs();
    }

    public static synchronized ComInfoManager getCommonInfo(Context context) {
        // With no instance yet, a null context leaves it null and null is returned.
        if (instance == null && context != null) {
            instance = new ComInfoManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Null until getCommonInfo has run. */
    public static synchronized ComInfoManager getInstance() {
        return instance;
    }

    /** The folder the module keeps its records in. */
    public String getRootBaseDir() {
        return rootBaseDir;
    }

    public long getAppLaunchTime() {
        return appLaunchTime;
    }

    public String getAppId() {
        return appId;
    }

    public void clearUserKeyValue() {
        userKeyValues.clear();
    }

    public void setCsSdkInfo(String name, String version) {
        csSdkInfo.put(name, version);
    }

    /** The user log kept by the native library. */
    public interface NativeInterface {
        boolean appendLogToNative(String level, String tag, String log);

        String getLogFromNative();
    }
}
