package com.dravovik.crashsight.crashreport.common.info;

import android.app.Application;
import android.content.Context;

import java.io.File;

/** What the crash module knows of the app it runs in; one per process, made by getCommonInfo. */
public class ComInfoManager {
    private static ComInfoManager instance;

    public String processName;
    private final String rootBaseDir;
    private final long appLaunchTime = System.currentTimeMillis();

    private ComInfoManager(Context context) {
        processName = Application.getProcessName();
        rootBaseDir = new File(context.getFilesDir(), "crashsight").getAbsolutePath();
        new File(rootBaseDir).mkdirs();
    }

    public static synchronized ComInfoManager getCommonInfo(Context context) {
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
}
