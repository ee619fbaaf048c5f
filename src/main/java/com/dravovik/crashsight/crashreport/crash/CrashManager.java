/*
 * Coordinates crash capture and reporting for the app: a synchronized singleton built once by
 * init() that wires the Java, native and ANR handlers around one shared CrashHandlerHelper,
 * StrategyManager and AsyncTaskHandler. The capture paths and postJavaThrowable hand crashes to
 * the helper for saving. uploadCrashes later drains the saved list on a background task, guarded
 * by a file lock. Strategy updates fan out to all three handlers and then schedule an upload. A
 * six-bit callback mask, plus a global error switch, decides which crash types reach the user
 * callback.
 */
package com.dravovik.crashsight.crashreport.crash;

import android.content.Context;

import com.dravovik.crashsight.CrashSightStrategy;
import com.dravovik.crashsight.a.a;
import com.dravovik.crashsight.a.b;
import com.dravovik.crashsight.crashreport.common.db.DbManager;
import com.dravovik.crashsight.crashreport.common.db.LocalRecordBean;
import com.dravovik.crashsight.crashreport.common.info.AppInfo;
import com.dravovik.crashsight.crashreport.common.info.ComInfoManager;
import com.dravovik.crashsight.crashreport.common.info.OomInfoManager;
import com.dravovik.crashsight.crashreport.common.strategy.StrategyBean;
import com.dravovik.crashsight.crashreport.common.strategy.StrategyManager;
import com.dravovik.crashsight.crashreport.common.upload.UploadManager;
import com.dravovik.crashsight.crashreport.common.utils.AsyncTaskHandler;
import com.dravovik.crashsight.crashreport.common.utils.CLog;
import com.dravovik.crashsight.crashreport.common.utils.ELog;
import com.dravovik.crashsight.crashreport.common.utils.Utils;
import com.dravovik.crashsight.crashreport.crash.anr.AnrHandler;
import com.dravovik.crashsight.crashreport.crash.cc.CcStrategy;
import com.dravovik.crashsight.crashreport.crash.jni.NativeBridge;
import com.dravovik.crashsight.crashreport.crash.jni.NativeCrashHandler;
import com.dravovik.crashsight.crashreport.crash.jni.NativeExceptionHandler;
import com.dravovik.crashsight.crashreport.crash.jni.NativeTestHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CrashManager {

    //for merge
    public static boolean MERGE_ENABLE = true;
    public static boolean mergeImproveEnable = false;

    //crash上传间隔
    public static final int CRASH_UPLOAD_INTERVAL_TIME = 3 * 1000;
    //crash存储位置
    public static String CRASH_STORE_PATH;
    //crash本地存储最大个数
    public static int CRASH_STORE_MAX_SIZE = 5 * 1000;
    //是否将crash存储到sd卡
    public static boolean IS_CRASH_STORE_SDCARD = false;
    //单次最大上传crash数量
    public static final long MAX_UPLOAD_COUNT = 20;

    //一天的毫秒
    public static final int ONE_DAY_MILLI_SECOND = 24 * 60 * 60 * 1000;
    //crash最大有效时间
    public static long MAX_CRASH_AVAIL_RERIOD = 7 * ONE_DAY_MILLI_SECOND;
    //crash处理超时时间
    public static final int MAX_CRASH_PROCESS_TIME = 3000;

    // 最大合并时间
    //1天
    public static final int MAX_MERGE_PERIOD = 1 * ONE_DAY_MILLI_SECOND;
    // 最小合并数量
    public static int MIN_CRASH_DO_MERGE = 2;
    public static final long MAX_RECORD_UPLOAD_COUNT = 3;
    //是否上传spot crash
    public static boolean UPLOAD_SPOT_CRASH = true;
    //crash日志缓存长度
    public static int MAX_CRASH_LOG_LENGTH = 20 * 1024;
    public static int MAX_CRASH_STACK_LENGTH = 20 * 1024;
    public static final int MAX_CRASH_MESSAGE_LENGTH = 1000;
    public static String LOG_TAG_FILTER = null;
    //本地crash文件锁信息
    private static final String LOCAL_CRASH_FILE_LOCK_NAME = "local_crash_lock";
    /**
     * How long the upload lock may be held before tryLockSecurityFile treats it as expired, so a
     * process that died while holding it blocks other uploads for at most ten seconds.
     */
    private static final long LOCAL_CRASH_FILE_LOCK_EXPIRED_TIME = 10 * 1000;

    /**
     * Set once by init() and never cleared; getInstance() returns null until init() has run.
     */
    private static CrashManager instance;

    private final Context mContext;
    public final AsyncTaskHandler asyncTaskHandler;
    public final StrategyManager strategyManager;
    public final CrashHandlerHelper crashHandler;

    private final JavaCrashHandler javaHandler;
    private final NativeCrashHandler nativeHandler;
    private final AnrHandler anrHandler;

    public static boolean keepPreLog = false;

    public static int MODULE_ID = 0;

    public CrashSightStrategy.a crashSightCallback;
    /**
     * True only when initLastCrashed found, and removed, a local record stored under the current
     * process name.
     */
    private Boolean isLastCrashed = false;
    //回调开关
    private int callBackType = 0x3f;
    /**
     * Global veto for the u3d, js, lua and custom callbacks; crash and ANR callbacks ignore it.
     */
    private boolean closeErrorCallback = false;

    /**
     * @param asyncTaskHandler 异步任务Handle
     */
    protected CrashManager(int enableModuleId, Context context,
                           AsyncTaskHandler asyncTaskHandler, boolean inputMerge,
                           CrashSightStrategy.a crashCallBack) {
        // MODULE_ID is static, so it holds the module id of the most recently constructed manager.
        MODULE_ID = enableModuleId;
        mContext = Utils.getApplicationContext(context);
        strategyManager = StrategyManager.getInstance();
        this.asyncTaskHandler = asyncTaskHandler;
        crashSightCallback = crashCallBack;

        final UploadManager uploadManager = UploadManager.getInstance();

        final DbManager dbManager = DbManager.getInstance();

        // The helper is built first because the Java, native and ANR handlers all receive it and
        // route their crashes through it.
        this.crashHandler = new CrashHandlerHelper(enableModuleId, mContext,
                uploadManager, dbManager, strategyManager, crashCallBack);

        final ComInfoManager comInfo = ComInfoManager.getCommonInfo(mContext);

        this.javaHandler = new JavaCrashHandler(mContext,
                this.crashHandler, strategyManager, comInfo);

        this.nativeHandler = NativeCrashHandler.getInstance(mContext, comInfo, this.crashHandler,
                strategyManager, asyncTaskHandler, inputMerge);
        // The native handler is attached to the shared info before OomInfoManager.initOomInfo and
        // the ANR handler are set up after it.
        comInfo.nativeInterface = this.nativeHandler; // set the new jni interface.
        String version = Utils.getSystemProperty(mContext, "hw_sc.build.platform.version");
        // getSystemProperty returns "fail" when the property cannot be read, and the OS version
        // string is only extended when a real value came back.
        if (!version.equals("fail")) {
            comInfo.osVersion += ",Harmony version " + version;
        }

        OomInfoManager.initOomInfo(nativeHandler, mContext);

        this.anrHandler = AnrHandler.getInstance(mContext, strategyManager,
                        comInfo, asyncTaskHandler, dbManager, crashHandler, crashCallBack);
        if (inputMerge) {
            // Merge mode raises the static log cap from 20 KB to 128 KB, which affects every later
            // crash in the process.
            CrashManager.MAX_CRASH_LOG_LENGTH = 128 * 1024;
        }

        initLastCrashed();
    }

    /**
     * Detects whether the previous run of this same process crashed, using local records as
     * markers. Records from other processes are left in place, and matching ones are deleted so
     * the flag is raised only once per marker. Any exception just logs and leaves the flag false.
     */
    private void initLastCrashed() {
        try {
            String currentProcessName = ComInfoManager.getInstance().processName;
            List<LocalRecordBean> lastestRecord = DbManager.getInstance().loadLocalRecord(1);
            List<LocalRecordBean> localRecords = new ArrayList<>();
            if (lastestRecord != null && lastestRecord.size() > 0) {
                for (LocalRecordBean bean : lastestRecord) {
                    if (currentProcessName.equals(bean.recordProcess)) {
                        localRecords.add(bean);
                    }
                }
                if (localRecords.size() > 0) {
                    DbManager.getInstance().removeLocalRecord(localRecords);
                    isLastCrashed = true;
                }
            }
        } catch (Exception e) {
            ELog.error("initLastCrashed failed");
        }
    }

    /**
     * Later calls return the existing instance and ignore their arguments, so module id, merge
     * mode and callback are fixed by the first call.
     */
    public static synchronized CrashManager init(int moduleId, Context context, boolean merge,
                                                 CrashSightStrategy.a callback) {
        if (instance == null) {
            instance = new CrashManager(moduleId, context, AsyncTaskHandler.getInstance(), merge, callback);
        }
        return instance;
    }

    public static synchronized CrashManager getInstance() {
        return instance;
    }

    /**
     * 通知maneger服务器策略更新
     *
     * @param strategy 更新后的策略
     */
    public void onStrategyChanged(StrategyBean strategy) {
        // The Java, native and ANR handlers see the new strategy before the upload is scheduled
        // three seconds later, so that upload runs under the updated policy.
        this.javaHandler.onStrategyChanged(strategy);
        this.nativeHandler.onStrategyChanged(strategy);
        this.anrHandler.onStrategyChanged(strategy);
        this.uploadCrashes(CRASH_UPLOAD_INTERVAL_TIME);
    }

    /**
     * 上一次进程是否发生过crash
     */
    public boolean isLastProcessCrashed() {
        return this.isLastCrashed;
    }

    /**
     * ANR monitoring is not started here; it needs startAnrMonitor(). closeAllMonitor, however,
     * does stop it.
     */
    public synchronized void startAllMonitor() {
        startJavaMonitor();
        startNativeMonitor();
    }

    public synchronized void closeAllMonitor() {
        closeJavaMonitor();
        closeNativeMonitor();
        closeAnrMonitor();
    }

    /**
     * 关闭java 监控
     */
    public void closeJavaMonitor() {
        this.javaHandler.unregistJavaCrashHandler();
    }

    /**
     * 启动java监控
     */
    public void startJavaMonitor() {
        this.javaHandler.registJavaCrashHandler();
    }

    /**
     * 关闭native监控
     */
    public void closeNativeMonitor() {
        // Native monitoring is only toggled through a user flag on the shared native handler; the
        // handler itself stays installed.
        this.nativeHandler.setUserOpened(false);
    }

    /**
     * 启动native监控
     */
    public void startNativeMonitor() {
        this.nativeHandler.setUserOpened(true);
    }

    /**
     * 开启anr监控
     */
    public void startAnrMonitor() {
        this.anrHandler.setUserOpend(true);
    }

    /**
     * 关闭Anr监控
     */
    public void closeAnrMonitor() {
        this.anrHandler.setUserOpend(false);
    }

    public void setCrashHandleTimeout(int handleOverTime) {
        this.nativeHandler.setCrashHandleTimeout(handleOverTime);
    }

    public synchronized void testNativeCrash() {
        NativeTestHelper.getInstance().testNativeCrash();
    }

    public synchronized void testNativeCrash(boolean força, boolean split, boolean clz) {
        NativeTestHelper.getInstance().testNativeCrash(força, split, clz);
    }

    public synchronized void testAnrCrash() {
        this.anrHandler.testAnrCrash();
    }

    /**
     * 是否正在处理anr
     *
     * @return 是否处理anr
     */
    public boolean isProcessingAnr() {
        return this.anrHandler.isProcessingAnr();
    }

    /**
     * The report is processed asynchronously on the normal task queue, so the caller's thread
     * returns at once. User key-values are cleared only after the handler has run, so the saved
     * report still contains them.
     */
    public void postJavaThrowable(final Thread thread, final Throwable throwable,
                                  final boolean isSpot, final String message, final byte[] addition, final boolean inputClearUserData) {

        this.asyncTaskHandler.postANormalTask(new Runnable() {

            @Override
            public void run() {
                try {
                    ELog.debug("post a throwable %b", isSpot);
                    CrashManager.this.javaHandler.uncaughtException(thread, throwable, false, message, addition);

                    if (inputClearUserData) {
                        ELog.info("clear user datas");
                        ComInfoManager.getCommonInfo(CrashManager.this.mContext).clearUserKeyValue();
                    }
                } catch (Throwable e) {
                    ELog.error(e);
                    ELog.error("java catch error: %s", throwable.toString());
                }
            }
        });
    }

    /**
     * 保存一个crash.
     *
     * @param crashDetails 待处理的crash.
     */
    public void saveCrash(CrashDetailBean crashDetails) {
        this.crashHandler.saveCrash(crashDetails);
    }

    /**
     * 尝试将crash列表上报.
     *
     * @param delay 要加上的延迟时间
     */
    public void uploadCrashes(long delay) {
        // The upload is posted with the given delay and runs in the background.
        AsyncTaskHandler.getInstance().postANormalTaskDelay(new Thread() {
            @Override
            public void run() {
                // The file lock keeps concurrent upload passes (for example from other processes)
                // apart; if another holder owns it, this pass simply does nothing.
                if (!Utils.tryLockSecurityFile(CrashManager.this.mContext, CrashManager.LOCAL_CRASH_FILE_LOCK_NAME,
                        CrashManager.LOCAL_CRASH_FILE_LOCK_EXPIRED_TIME)) {
                    return;
                }
                List<CrashDetailBean> needUpload = CrashManager.this.crashHandler.loadCrashDetailList();

                if (needUpload != null && needUpload.size() > 0) {
                    List<CrashDetailBean> finalList = needUpload;

                    int sumCount = needUpload.size();
                    // When more than 20 crashes are stored, the list is sorted by
                    // CrashDetailBean's natural order and the last 20 are taken from the end. For
                    // example, with 25 crashes, indices 24 down to 5 are uploaded, and the other
                    // five stay stored for a later pass.
                    if (sumCount > MAX_UPLOAD_COUNT) {
                        finalList = new ArrayList<>();
                        Collections.sort(needUpload);
                        for (int i = 0; i < MAX_UPLOAD_COUNT; i++) {
                            finalList.add(needUpload.get(sumCount - 1 - i));
                        }
                    }


                    Iterator<CrashDetailBean> it = finalList.iterator();

                    while (it.hasNext()) {
                        // Every selected crash is flagged as a retry because it comes from storage
                        // rather than from a fresh capture.
                        it.next().isRetry = true;
                    }
                    CrashManager.this.crashHandler.doUploadCrash(finalList, 0L, false, false, false);
                }

                // The lock is released even when nothing was loaded, so the next pass is not
                // delayed until the lock expires.
                Utils.unLockSecurityFile(CrashManager.this.mContext, CrashManager.LOCAL_CRASH_FILE_LOCK_NAME);
            }
        }, delay);
    }

    /**
     * 获取待上报crash的数据并标记为已上报
     */
    public byte[] getUploadCrashesAndMarkUploaded(final Context context) {
        // Loads every stored crash without the 20-item cap; the helper serializes them and, with
        // the true flag, marks them as uploaded.
        List<CrashDetailBean> needUploadList = CrashManager.this.crashHandler.loadCrashDetailList();
        return CrashManager.this.crashHandler.getCrashUploadBytes(needUploadList, true);
    }

    /**
     * 获取本地已保存crash数量.
     *
     * @return 存的crash个数.
     */
    public int countCrash() {
        List<CrashDetailBean> crashList = this.crashHandler.loadCrashDetailList();
        // A null list from the helper counts as zero stored crashes.
        return crashList == null ? 0 : crashList.size();
    }

    public NativeExceptionHandler getNativeExceptionHandler() {
        return this.nativeHandler.getNativeExceptionHandler();
    }

    /**
     * 检查并上报native Record记录的crash
     */
    public void uploadNativeRecordCrash() {
        this.nativeHandler.checkUploadRecordCrash();
    }

    /**
     * 检查并上报mmkvlite Record记录的crash
     */
    public void uploadMmkvliteRecordCrash() {
        this.nativeHandler.checkUploadMmkvliteRecordCrash();
    }

    public void uploadOomMmkvliteRecordCrash() {
        this.nativeHandler.checkUploadOomMmkvliteRecordCrash();
    }

    public void uploadOomRecordCrash() {
        this.nativeHandler.checkUploadOomRecordCrash();
    }

    /**
     * 只在主进程中清理空的native记录文件
     */
    public void clearUselessNativeRecordFiles() {
        // The main process is recognized by its name matching the package name; secondary
        // processes skip the cleanup.
        String currentProcessName = ComInfoManager.getInstance().processName;
        String mainProcessName = AppInfo.getPackageName(this.mContext);
        if (currentProcessName.equals(mainProcessName)) {
            this.nativeHandler.removeEmptyNativeRecordFiles();
        }
    }

    public AnrHandler getAnrHandler() {
        return this.anrHandler;
    }

    public void setCallBackType(int type) {
        callBackType = type;
    }

    public int getCallBackType() {
        return callBackType;
    }

    public void setCloseErrorCallback(boolean isClose) {
        closeErrorCallback = isClose;
    }

    public boolean getCloseErrorCallback() {
        return closeErrorCallback;
    }

    /* crash 是否回调 */
    public boolean shouldCrashCallBack() {
        // Crash and ANR callbacks depend only on their bit; the other types also require the error
        // switch to be open.
        return ((callBackType & 0x10) > 0);
    }

    /* anr 是否回调 */
    public boolean shouldAnrCallBack() {
        return ((callBackType & 0x8) != 0);
    }

    /* u3d 类型错误是否回调 */
    public boolean shouldU3dCallBack() {
        // Example: with callBackType 0x3f and closeErrorCallback false this returns true; after
        // setCloseErrorCallback(true) it returns false even though bit 0x4 is still set.
        if ((callBackType & 0x4) == 0) {
            return false;
        }
        return shouldErrorCallBack();
    }

    public boolean shouldJsCallBack() {
        if ((callBackType & 0x2) == 0) {
            return false;
        }
        return shouldErrorCallBack();
    }

    public boolean shouldLuaCallBack() {
        if ((callBackType & 0x1) == 0) {
            return false;
        }
        return shouldErrorCallBack();
    }

    public boolean shouldCustomCallBack() {
        if ((callBackType & 0x20) == 0) {
            return false;
        }
        return shouldErrorCallBack();
    }

    public boolean shouldErrorCallBack() {
        return !getCloseErrorCallback();
    }

    public void getGcloudPluginVersions() {
        ComInfoManager comInfo = ComInfoManager.getInstance();
        if (comInfo == null) {
            return;
        }

        // Fixed, comma-separated list of plugin names whose versions are requested from native
        // code; entries are trimmed before use.
        String pluginNames = "GCloudCore,GCloud,MSDK,HttpDNS,TGPA,APM,GEM,TSS,GVoice,TDM,GRobot,Apollo,MKV,PluginCrosCurl";
        String[] pluginArrs = pluginNames.split(",");
        for (int i = 0; i < pluginArrs.length; i++) {
            pluginArrs[i] = pluginArrs[i].trim();
        }
        String[] versions = NativeBridge.getInstance().getGcloudPluginVersion(pluginArrs);
        if (versions == null) {
            return;
        }
        // Versions are paired with names by index, so a null or differently sized result is
        // discarded as a whole rather than misattributed.
        if (versions.length != pluginArrs.length) {
            return;
        }
        for (int i = 0; i < versions.length; i++) {
            // Null or empty versions are skipped, so only plugins that reported a version are
            // recorded in the common info.
            if (versions[i] == null) {
                continue;
            }
            if (versions[i].equals("")) {
                continue;
            }
            comInfo.setCsSdkInfo(pluginArrs[i], versions[i]);
        }
    }

    public String getCrashUuid() {
        return this.crashHandler.getCrashUuid();
    }

    /**
     * The size is given in kilobytes and shifted left by 10 to get bytes, so 64 becomes 65536. A
     * nonzero cloud-control value takes precedence over the argument, and non-positive input
     * leaves the current limit unchanged.
     */
    public static void setLogcatBufferSize(int size) {
        if (size > 0) {
            if (CcStrategy.LOGCAT_BUFFER_SIZE.getValue().intValue() == 0) {
                MAX_CRASH_LOG_LENGTH = size << 10;
                CLog.info("Logcat Buffer Size set to " + size);
            } else {
                MAX_CRASH_LOG_LENGTH = CcStrategy.LOGCAT_BUFFER_SIZE.getValue().intValue() << 10;
                ELog.info("Cloud Control set Logcat Buffer Size to " + CcStrategy.LOGCAT_BUFFER_SIZE.getValue());
            }
        } else {
            CLog.error("Logcat Buffer Size should > 0");
        }
    }

    /**
     * Forwards every argument unchanged to a.a; this class keeps no state for it.
     */
    public void startDumpRoutine(Context context, int type, int targetThreshold,
                                 long maxMallocSize, long minTriggerDumpTime,
                                 int maxDumpTime, boolean needLeakInfo, String version) {
        a.a(context, type, targetThreshold, maxMallocSize, minTriggerDumpTime, maxDumpTime, needLeakInfo, version);
    }


    /**
     * Forwards the soft count, max count and interval unchanged to b.a.
     */
    public void startMonitorFdCount(int monitorFdSoftCount, int monitorFdMaxCount, int interval) {
        b.a(monitorFdSoftCount, monitorFdMaxCount, interval);
    }
}
