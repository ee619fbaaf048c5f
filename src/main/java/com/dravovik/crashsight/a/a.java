/*
 * Starts the native library's malloc dump routine with the caller's thresholds, pointing it at the
 * crash module's root folder and logging whether it started.
 */
package com.dravovik.crashsight.a;

import android.content.Context;

import com.dravovik.crashsight.crashreport.common.info.ComInfoManager;
import com.dravovik.crashsight.crashreport.common.utils.ELog;

/** Native memory tracking: the native library's malloc dump routine, dumping into the module's folder. */
public class a {
    public static void a(Context context, int type, int targetThreshold, long maxMallocSize,
                         long minTriggerDumpTime, int maxDumpTime, boolean needLeakInfo, String version) {
        // getCommonInfo builds ComInfoManager on first use, which creates the folder; with a null
        // context and no instance yet, it returns null and this line throws.
        String dir = ComInfoManager.getCommonInfo(context).getRootBaseDir();
        boolean started = startDumpRoutine(dir, type, targetThreshold, maxMallocSize, minTriggerDumpTime,
                maxDumpTime, needLeakInfo, version);
        ELog.info("dump routine %s (type %d)", started ? "started" : "not started", type);
    }

    private static native boolean startDumpRoutine(String dir, int type, int targetThreshold, long maxMallocSize,
                                                   long minTriggerDumpTime, int maxDumpTime, boolean needLeakInfo,
                                                   String version);
}
