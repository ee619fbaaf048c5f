/*
 * Turns a caught fault into a CrashDetailBean, stores it and sends batches of them. A handler
 * calls createCrash, then saveCrash, then doUploadCrash. Saving comes first so the crash is still
 * in the database if the upload fails or the process dies mid-send, and a successful upload
 * removes it. The batch JSON wraps the crashes with the module id and device and SDK info from
 * ComInfoManager. The same batch feeds both doUploadCrash and getCrashUploadBytes.
 */
package com.dravovik.crashsight.crashreport.crash;

import android.content.Context;

import com.dravovik.crashsight.CrashSightStrategy;
import com.dravovik.crashsight.crashreport.common.db.DbManager;
import com.dravovik.crashsight.crashreport.common.info.ComInfoManager;
import com.dravovik.crashsight.crashreport.common.strategy.StrategyManager;
import com.dravovik.crashsight.crashreport.common.upload.UploadManager;
import com.dravovik.crashsight.crashreport.common.utils.ELog;
import com.dravovik.crashsight.crashreport.common.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** What the crash handlers share: making, keeping and sending crashes. */
public class CrashHandlerHelper {
    /** The record type of a process that crashed (CrashManager reads it at the next start). */
    public static final int RECORD_CRASHED = 1;

    private final int moduleId;
    private final Context context;
    private final UploadManager uploadManager;
    private final DbManager dbManager;
    /**
     * Set by saveCrash on whichever thread saved last; it is volatile so getCrashUuid on another
     * thread sees the newest id.
     */
    private volatile String crashUuid;

    public CrashHandlerHelper(int moduleId, Context context, UploadManager uploadManager, DbManager dbManager,
                              StrategyManager strategyManager, CrashSightStrategy.a callback) {
        this.moduleId = moduleId;
        this.context = context;
        this.uploadManager = uploadManager;
        this.dbManager = dbManager;
    }

    /** A crash of this process now, with the user log so far; message and stack cut to their limits. */
    public CrashDetailBean createCrash(int type, String threadName, String exceptionType, String message, String stack) {
        CrashDetailBean crash = new CrashDetailBean();
        crash.uuid = UUID.randomUUID().toString();
        crash.type = type;
        crash.time = System.currentTimeMillis();
        crash.processName = ComInfoManager.getCommonInfo(context).processName;
        crash.threadName = threadName;
        crash.exceptionType = exceptionType;
        // The cut keeps the head: with a limit of 100, a 250-char message keeps its chars 0 to 99.
        crash.message = cut(message, CrashManager.MAX_CRASH_MESSAGE_LENGTH);
        crash.stack = cut(stack, CrashManager.MAX_CRASH_STACK_LENGTH);
        // The user log is optional. Any failure, even an Error, leaves userLog null and the crash
        // is still built.
        try {
            crash.userLog = LogUtil.getLogCompressBytes();
        } catch (Throwable e) {
            ELog.warn("no user log: %s", e);
        }
        return crash;
    }

    private static String cut(String text, int max) {
        return text == null || text.length() <= max ? text : text.substring(0, max);
    }

    /** Keeps the crash for upload, and a record that this process crashed. */
    public void saveCrash(CrashDetailBean crash) {
        crashUuid = crash.uuid;
        dbManager.insertCrash(crash);
        // The record holds the process name, not the uuid, so it shows that this process crashed
        // but not which crash it was.
        dbManager.saveLocalRecord(RECORD_CRASHED, crash.processName);
        ELog.info("crash %s saved", crash.uuid);
    }

    /** The kept crashes; those older than CrashManager.MAX_CRASH_AVAIL_RERIOD are dropped. */
    public List<CrashDetailBean> loadCrashDetailList() {
        List<CrashDetailBean> crashes = dbManager.loadCrashes();
        List<CrashDetailBean> expired = new ArrayList<>();
        // Anything older than now minus the period is removed from both the database and the list.
        // For example, with a 3-day period, a crash from 4 days ago is deleted before anything is
        // sent.
        long oldest = System.currentTimeMillis() - CrashManager.MAX_CRASH_AVAIL_RERIOD;
        for (CrashDetailBean crash : crashes) {
            if (crash.time < oldest) {
                expired.add(crash);
            }
        }
        dbManager.deleteCrashes(expired);
        // removeAll relies on equals, which the bean does not override, so exactly these objects
        // are removed.
        crashes.removeAll(expired);
        return crashes;
    }

    /**
     * Sends the crashes on this thread, waiting up to timeoutMs when positive; the ones the server
     * takes are deleted. isNative, isAnr and isRealtime tell the server what kind of upload it is.
     */
    public boolean doUploadCrash(List<CrashDetailBean> crashes, long timeoutMs, boolean isNative, boolean isAnr,
                                 boolean isRealtime) {
        try {
            JSONObject body = batch(crashes).put("native", isNative).put("anr", isAnr).put("realtime", isRealtime);
            // A null result covers both a refusal and a network failure, and in either case the
            // crashes stay in the database.
            if (uploadManager.upload("crash", body, (int) timeoutMs) == null) {
                ELog.warn("%d crashes kept for a later upload", crashes.size());
                return false;
            }
        } catch (JSONException e) {
            ELog.error(e);
            return false;
        }
        // Deletion happens only after the server accepted the batch with code 0.
        dbManager.deleteCrashes(crashes);
        ELog.info("%d crashes uploaded", crashes.size());
        return true;
    }

    private JSONObject batch(List<CrashDetailBean> crashes) throws JSONException {
        ComInfoManager comInfo = ComInfoManager.getCommonInfo(context);
        JSONArray list = new JSONArray();
        for (CrashDetailBean crash : crashes) {
            list.put(crash.toJson());
        }
        // The OS version, SDK info and user key-values are taken from ComInfoManager at send time,
        // not at crash time.
        return new JSONObject().put("moduleId", moduleId).put("osVersion", comInfo.osVersion)
                .put("sdkInfo", new JSONObject(comInfo.csSdkInfo)).put("userKeyValues", new JSONObject(comInfo.userKeyValues))
                .put("strategy", comInfo.strategyStr).put("crashes", list);
    }

    /** The crashes as the upload's JSON bytes; when markUploaded, they are no longer kept. */
    public byte[] getCrashUploadBytes(List<CrashDetailBean> crashes, boolean markUploaded) {
        try {
            byte[] bytes = batch(crashes).toString().getBytes("UTF-8");
            if (markUploaded) {
                // When markUploaded is set, the crashes leave the database before anyone sends the
                // bytes, so delivery is then up to the caller.
                dbManager.deleteCrashes(crashes);
            }
            return bytes;
        } catch (JSONException | UnsupportedEncodingException e) {
            ELog.error(e);
            return null;
        }
    }

    /** The id of the last crash handled. */
    public String getCrashUuid() {
        return crashUuid;
    }
}
