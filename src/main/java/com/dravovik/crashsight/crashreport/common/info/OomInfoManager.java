/*
 * OomHandler.initInstance runs first, so that the check queued by checkUploadOomRecordCrash finds
 * an OomHandler through getInstance instead of null and can report the record an earlier launch
 * left.
 */
package com.dravovik.crashsight.crashreport.common.info;

import android.content.Context;

import com.dravovik.crashsight.crashreport.crash.jni.NativeCrashHandler;
import com.dravovik.crashsight.crashreport.crash.oom.OomHandler;

/** Starts the OOM record: memory kept at each trim, and the record an earlier launch left reported. */
public class OomInfoManager {
    public static void initOomInfo(NativeCrashHandler nativeHandler, Context context) {
        OomHandler.initInstance(context).registerOnTrimMemory();
        nativeHandler.checkUploadOomRecordCrash();
    }
}
