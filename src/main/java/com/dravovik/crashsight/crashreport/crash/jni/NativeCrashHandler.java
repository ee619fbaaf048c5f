/*
 * Connects the native library's crash capture to the Java pipeline shared with the other handlers.
 * setUserOpened registers the library's handlers with a record directory under the module's base
 * directory. Crashes the library catches now arrive in handleNativeException, while those it left
 * from an earlier run are read by the check methods on the task thread. Every path ends in report,
 * which creates, saves and uploads one crash bounded by crashHandleTimeout. The strategy is passed
 * to the library only while its handlers are registered.
 */
package com.dravovik.crashsight.crashreport.crash.jni;

import android.content.Context;

import com.dravovik.crashsight.crashreport.common.info.ComInfoManager;
import com.dravovik.crashsight.crashreport.common.strategy.StrategyBean;
import com.dravovik.crashsight.crashreport.common.strategy.StrategyManager;
import com.dravovik.crashsight.crashreport.common.utils.AsyncTaskHandler;
import com.dravovik.crashsight.crashreport.common.utils.ELog;
import com.dravovik.crashsight.crashreport.crash.CrashDetailBean;
import com.dravovik.crashsight.crashreport.crash.CrashHandlerHelper;
import com.dravovik.crashsight.crashreport.crash.CrashManager;
import com.dravovik.crashsight.crashreport.crash.cc.CcStrategy;
import com.dravovik.crashsight.crashreport.crash.oom.OomHandler;

import java.io.File;
import java.util.Collections;

/**
 * The native half: registers the native library's signal handlers, keeps the user log in it, and
 * reports the crashes it recorded (its records and mmap files, and the OOM record).
 */
public class NativeCrashHandler implements ComInfoManager.NativeInterface, NativeExceptionHandler {
    private static NativeCrashHandler instance;
    private final CrashHandlerHelper helper;
    private final AsyncTaskHandler asyncTaskHandler;
    private final String recordDir;
    private volatile boolean registered;
    /**
     * Bounds the wait of every upload done through report, for live crashes and for old records
     * alike.
     */
    private volatile int crashHandleTimeout = CrashManager.MAX_CRASH_PROCESS_TIME;

    private NativeCrashHandler(ComInfoManager comInfo, CrashHandlerHelper helper, AsyncTaskHandler asyncTaskHandler) {
        this.helper = helper;
        this.asyncTaskHandler = asyncTaskHandler;
        // The record directory is created once here, before setUserOpened hands it to the library.
        this.recordDir = comInfo.getRootBaseDir() + "/native";
        new File(recordDir).mkdirs();
    }

    public static synchronized NativeCrashHandler getInstance(Context context, ComInfoManager comInfo, CrashHandlerHelper helper,
                                                              StrategyManager strategyManager, AsyncTaskHandler asyncTaskHandler,
                                                              boolean merge) {
        if (instance == null) {
            instance = new NativeCrashHandler(comInfo, helper, asyncTaskHandler);
        }
        return instance;
    }

    /** Registers the native handlers when opened (if the library is there), unregisters when closed. */
    public synchronized void setUserOpened(boolean opened) {
        NativeBridge bridge = NativeBridge.getInstance();
        if (opened && !registered) {
            // Without the loaded library, registered stays false, so a later call with true tries
            // again.
            if (!bridge.isCrashSightSoLoaded()) {
                ELog.warn("no native library: native crashes are not caught");
                return;
            }
            bridge.setFilePrefix(recordDir);
            ELog.info("native handler registered: %s", bridge.regist(recordDir, true, CrashManager.MAX_CRASH_LOG_LENGTH));
            registered = true;
        } else if (!opened && registered) {
            bridge.unregist();
            registered = false;
        }
    }

    /** Hands the server's switches to the native library. */
    public void onStrategyChanged(StrategyBean strategy) {
        if (!registered) {
            return;
        }
        NativeBridge bridge = NativeBridge.getInstance();
        // These values come from CcStrategy, not from the bean passed in; only crashEnabled is
        // read from the bean.
        bridge.setUploadFd(CcStrategy.UPLOAD_FD.getValue());
        bridge.setUploadStackSize(CcStrategy.UPLOAD_STACK_SIZE.getValue());
        bridge.setSmallestDumpOpen(CcStrategy.IS_OPEN_SMALLEST_DUMP.getValue());
        bridge.setAbortMsgOpen(CcStrategy.IS_OPEN_ABORT_MSG.getValue());
        bridge.setLrTraceOpen(CcStrategy.IS_OPEN_LR_TRACE.getValue());
        bridge.setCrashMinidumpEnable(CcStrategy.IS_GENERATE_CRASH_MINIDUMP.getValue());
        bridge.setAnrDumpNativeEnable(CcStrategy.IS_ANR_DUMP_NATIVE_STACK.getValue());
        // Turning crashes off unregisters the library's handlers. They come back only through a
        // new setUserOpened(true), not when the server turns crashes on again.
        if (!strategy.crashEnabled) {
            setUserOpened(false);
        }
    }

    public void setCrashHandleTimeout(int timeoutMs) {
        crashHandleTimeout = timeoutMs;
    }

    public NativeExceptionHandler getNativeExceptionHandler() {
        return this;
    }

    @Override
    public void handleNativeException(String signal, String threadName, String stack) {
        // The signal name becomes the exception type, and no message is given.
        report(CrashDetailBean.TYPE_NATIVE, threadName, signal, null, stack);
    }

    private void report(int type, String threadName, String exceptionType, String message, String stack) {
        CrashDetailBean crash = helper.createCrash(type, threadName, exceptionType, message, stack);
        helper.saveCrash(crash);
        // isNative is true on every path through report, OOM records included.
        helper.doUploadCrash(Collections.singletonList(crash), crashHandleTimeout, true, false, true);
    }

    @Override
    public boolean appendLogToNative(String level, String tag, String log) {
        return NativeBridge.getInstance().appendNativeLog(level, tag, log);
    }

    @Override
    public String getLogFromNative() {
        return NativeBridge.getInstance().getNativeLog();
    }

    /** Reports the native crash the library recorded in an earlier run. */
    public void checkUploadRecordCrash() {
        // Runs on the task thread, so reading the old record never blocks the caller.
        asyncTaskHandler.postANormalTask(new Runnable() {
            @Override
            public void run() {
                String stack = NativeBridge.getInstance().uploadNativeStack();
                if (stack != null && !stack.isEmpty()) {
                    // A recorded crash has no known thread, so threadName is null.
                    report(CrashDetailBean.TYPE_NATIVE, null, "native record", null, stack);
                }
            }
        });
    }

    public void checkUploadMmkvliteRecordCrash() {
        checkUploadMmapRecord("native_record", CrashDetailBean.TYPE_NATIVE);
    }

    public void checkUploadOomMmkvliteRecordCrash() {
        checkUploadMmapRecord("oom_record", CrashDetailBean.TYPE_OOM);
    }

    /** Reports and clears the crash that the library kept in its mmap file, when the server allows. */
    private void checkUploadMmapRecord(final String name, final int type) {
        // The switch is checked when this is called, not when the task runs, so a later strategy
        // change does not stop a read already queued.
        if (!CcStrategy.IS_OPEN_UPLOAD_MMAP.getValue()) {
            return;
        }
        asyncTaskHandler.postANormalTask(new Runnable() {
            @Override
            public void run() {
                String file = recordDir + "/" + name;
                String record = NativeBridge.getInstance().readStringFromMmap(file, CrashManager.MAX_CRASH_STACK_LENGTH);
                if (record != null && !record.isEmpty()) {
                    report(type, null, name, null, record);
                    // The file is blanked only after report has saved the crash to the database,
                    // so the same record is not reported twice.
                    NativeBridge.getInstance().writeStringToMmap(file, "", CrashManager.MAX_CRASH_STACK_LENGTH);
                }
            }
        });
    }

    /** An earlier launch that left a memory record ended without a crash report: it is reported as an OOM. */
    public void checkUploadOomRecordCrash() {
        asyncTaskHandler.postANormalTask(new Runnable() {
            @Override
            public void run() {
                OomHandler oom = OomHandler.getInstance();
                String record = oom == null ? null : oom.readMemoryInfoFromFile();
                if (record != null) {
                    // The memory record becomes the message, and the stack is empty because there
                    // is no thread to read.
                    report(CrashDetailBean.TYPE_OOM, null, "OOM", record, "");
                    // Deleting the records after report keeps the next launch from reporting the
                    // same run again.
                    oom.deleteMemoryRecords();
                }
            }
        });
    }

    public void removeEmptyNativeRecordFiles() {
        // listFiles returns null when the directory is missing or cannot be read, and only
        // zero-length files are removed.
        File[] files = new File(recordDir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.length() == 0) {
                file.delete();
            }
        }
    }
}
