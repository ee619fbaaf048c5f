/*
 * Entry points the game calls to configure and start crash reporting. initCrashReport stores the
 * debug flag and app id, opens the database and log store, then starts the Java crash monitor and
 * asks for the server's strategy.
 */
package com.dravovik.crashsight.crashreport;

import android.content.Context;

import com.dravovik.crashsight.crashreport.common.db.DbManager;
import com.dravovik.crashsight.crashreport.common.info.ComInfoManager;
import com.dravovik.crashsight.crashreport.common.strategy.StrategyManager;
import com.dravovik.crashsight.crashreport.common.upload.UploadManager;
import com.dravovik.crashsight.crashreport.common.utils.CLog;
import com.dravovik.crashsight.crashreport.common.utils.ELog;
import com.dravovik.crashsight.crashreport.common.utils.LogUtil;
import com.dravovik.crashsight.crashreport.crash.CrashManager;

/** The crash module's entry for the game. */
public class CrashReport {
    public static void setDebug(boolean debug) {
        // This is a static flag on ELog, so it applies to all later logging at once.
        ELog.isDebug = debug;
    }

    /** Where reports go (the setting crashsight.serverUrl until this is called). */
    public static void setServerUrl(String url) {
        UploadManager.getInstance().setServerUrl(url);
    }

    /** Starts the module for the app: the Java crash monitor on, the server's strategy asked for. */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        // A null context is logged and ignored, leaving the module unstarted.
        if (context == null) {
            CLog.error("initCrashReport: no context");
            return;
        }
        setDebug(isDebug);
        // getCommonInfo creates the shared info on first use, so the app id is in place before the
        // components below start.
        ComInfoManager.getCommonInfo(context).appId = appId;
        DbManager.init(context);
        LogUtil.init(context);
        CrashManager.init(0, context, false, null).startJavaMonitor();
        StrategyManager.getInstance().requestStrategy();
        CLog.info("CrashSight started for app %s", appId);
    }
}
