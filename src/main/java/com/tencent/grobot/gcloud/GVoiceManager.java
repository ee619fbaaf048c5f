/*
 * Drives the GVoice engine through JSON command strings. initVoice sends SetAppInfo, Init, SetMode
 * and ApplyMessageKey synchronously, startRecord and stopRecord record to a cache file, and
 * playVoice and stopVoice run streaming text-to-speech. Synchronous commands go through
 * getRetCode, which reads api.return.ErrNo from the reply or yields -1. Engine results arrive
 * later through OnGVoiceServiceNotify, which dispatches on api.name on the main thread and reports
 * recognized text to the VoiceCallback saved by the latest startRecord. Most state is static and
 * so is shared by every instance, while hasInit, context and isRecoding belong to each object.
 */
package com.tencent.grobot.gcloud;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.grobot.common.ToastUtils;
import com.tencent.grobot.core.VoiceCallback;
import com.tencent.grobot.jni.VoiceEngine;
import com.tencent.grobot.system.Threads;
import com.tencent.grobot.voice.VoiceDelegate;
import com.tencent.grobot.voice.VoiceManager;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GVoiceManager extends VoiceManager {

    private static final String TAG = "voice.manager";
    /**
     * Set only on the first successful initVoice; uploadRecordedFile does nothing and a repeated
     * initVoice skips re-enabling while it is null.
     */
    private static VoiceEngine voiceEngine;
    private Context context;
    private boolean hasInit = false;
    /**
     * True only after StartRecording returned 0; stopRecord sends StopRecording only while it is
     * true.
     */
    private boolean isRecoding = false;
    /**
     * Set when stopRecord is called with stopType 1; the next OnSpeechToText or
     * OnStreamSpeechToText notification is dropped and the flag is reset.
     */
    private static boolean isCancel = false;
    private static String recordingPath;
    private static String downloadPath;
    /**
     * Replaced by every startRecord call, even one that fails the permission check.
     */
    private static VoiceCallback callback;
    /**
     * First set from the synchronous init return codes, then overwritten by the asynchronous
     * OnApplyMessageKey result.
     */
    private static boolean isVoiceFuncEnabled = false;

    private static final String appID = "YOUR_GVOICE_APP_ID";
    private static final String appKey = "YOUR_GVOICE_APP_KEY";
    private static String openID = "";
    // sdkInit
    private String initApi = "\"name\":\"Init\",\"args\":{}";

    private String modeApi = "\"name\":\"SetMode\",\"args\":{\"mode\":3}";

    /**
     * GVOICE_TIME_OUT is a compile-time constant, so 10000 is inlined here even though it is
     * declared further down.
     */
    private String applyApi = "\"name\":\"ApplyMessageKey\",\"args\":{\"msTimeout\":" + GVOICE_TIME_OUT + "}";

    private static final int GVOICE_TIME_OUT = 1000 * 10;

    /**
     * A full command is prefix plus a name/args fragment plus commonSuffix, for example
     * commomInPrefix + initApi + commonSuffix gives
     * {"version":"1","type":"in","api":{"name":"Init","args":{}}}, the suffix closing the api and
     * outer objects.
     */
    private static final String commomInPrefix = "{\"version\":\"1\",\"type\":\"in\",\"api\":{";

    private static final String commomOutPrefix = "{\"version\":\"1\",\"type\":\"out\",\"api\":{";

    private static final String commonSuffix = "}}";

    @Override
    public void initVoice(Context context, String openId) {
        // Returning before hasInit is set means a later call with a real context can still do the
        // full setup.
        if (context == null) {
            return;
        }
        this.context = context;
        TLog.d(TAG, "initVoice");

        if (!hasInit) {
            hasInit = true;
            if (!TextUtils.isEmpty(openId)) {
                openID = openId;
            } else {
                // 生成openId
                openID = String.valueOf(System.currentTimeMillis());
            }
            voiceEngine = VoiceEngine.getInstance();
            //设置APPKey、openId
            String setAppInfo = "\"name\":\"SetAppInfo\",\"args\":{\"appID\":\"" + appID + "\",\"appKey\":\"" + appKey + "\",\"openID\":\"" + openID + "\"}";
            boolean isGVoiceExist = VoiceEngine.isGVoiceExist();
            // The four commands run in sequence even when an earlier one fails, and each code is
            // only logged and combined below.
            int setAppRetCode = getRetCode(commomInPrefix + setAppInfo + commonSuffix);
            int initRetCode = getRetCode(commomInPrefix + initApi + commonSuffix);
            int modeRetCode = getRetCode(commomInPrefix + modeApi + commonSuffix);
            int applyRetCode = getRetCode(commomInPrefix + applyApi + commonSuffix);
            TLog.d(TAG, "initVoice isGVoiceExist = " + isGVoiceExist + "  setAppRetCode = " + setAppRetCode + " initRetCode = " + initRetCode + "  modeRetCode = " + modeRetCode + " applyRetCode = " + applyRetCode);
            // 这里是代表是否开启初始化成功结果
            isVoiceFuncEnabled = isGVoiceExist && setAppRetCode == 0 && initRetCode == 0 && modeRetCode == 0 && applyRetCode == 0;
            File downloadFile = context.getExternalCacheDir();
            // getExternalCacheDir may return null; new File(null, name) then yields a bare
            // relative name such as recording.dat.
            if (downloadFile != null && !downloadFile.exists()) {
                downloadFile.mkdirs();
            }
            File recorderFile = new File(downloadFile, "recording.dat");
            File voiceFile = new File(downloadFile, "download.dat");
            // Leftover files from an earlier session are deleted, so both fixed paths start out
            // empty.
            if (recorderFile.exists()) {
                recorderFile.delete();
            }
            if (voiceFile.exists()) {
                voiceFile.delete();
            }
            recordingPath = recorderFile.getAbsolutePath();
            downloadPath = voiceFile.getAbsolutePath();
        } else {
            // Later calls do no setup again and only re-enable GVoice once an engine was obtained.
            if (voiceEngine != null) {
                VoiceEngine.enableGVoice();
            }
        }
    }

    @Override
    public boolean startRecord(VoiceCallback voiceCallback) {
        callback = voiceCallback;
        //没有录音权限, 直接返回失败
        if (!isPermissionGranted()) {
            return false;
        }
        boolean result = false;
        TLog.d(TAG, "startRecode callback = " + voiceCallback);
        String startRecordingJson = "\"name\":\"StartRecording\",\"args\":{\"filePath\":\"" + recordingPath + "\"}";
        int startRecordingRet = getRetCode(commomInPrefix + startRecordingJson + commonSuffix);
        if (startRecordingRet == 0) {
            result = true;
        }
        // isRecoding follows the StartRecording result, so a failed start makes a later stopRecord
        // a no-op.
        isRecoding = result;
        return result;
    }

    private boolean isPermissionGranted() {
        VoiceDelegate voiceDelegate = new VoiceDelegate(context);
        if (!voiceDelegate.checkVoicePermission()) {
            ToastUtils.getInstance().showTextToast(context, "请开启录音权限后重试", Toast.LENGTH_SHORT);
            voiceDelegate.requestVoicePermission();
            return false;
        }
        return true;
    }

    public interface VoiceResult {

        int VOICE_SUCCEED = 0;
        int VOICE_NOT_RECOGNIZED = -1;

    }

    @Override
    public boolean stopRecord(int stopType) {

        TLog.d(TAG, "stopRecode code:" + stopType);
        boolean stopSuccess = false;
        // When not recording, the call returns false without touching the engine or isCancel.
        if (isRecoding) {
            // cancel = true
            isCancel = stopType == 1;
            // Cleared before the command is sent, so a failed StopRecording still leaves the
            // manager not recording.
            isRecoding = false;

            String stopRecordingJson = "\"name\":\"StopRecording\",\"args\":{}";
            int stopRecordingRet = getRetCode(commomInPrefix + stopRecordingJson + commonSuffix);
            if (stopRecordingRet == 0) {
                stopSuccess = true;
            }

        }
        return stopSuccess;
    }

    @Override
    public void pollVoice() {
        // 当前无用
    }

    @Override
    public void playVoice(String text, String voiceType) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The command is built with JSONObject, so the text is escaped, unlike the concatenated
        // commands; version is put as the number 1.
        JSONObject jOut = generateJSON();
        try {
            JSONObject api = new JSONObject();
            JSONObject args = new JSONObject();
            api.put("name", "TextToStreamSpeechStart");
            args.put("text", text);
            if (!TextUtils.isEmpty(voiceType)) {
                args.put("voiceType", voiceType);
            }
            args.put("nTimeoutMS", GVOICE_TIME_OUT);
            api.put("args", args);
            jOut.put("api", api);
        } catch (JSONException e) {
            TLog.d(TAG, "playVoice failed," + e);
        }
        String text2Speech = jOut.toString();
        // The return code is only logged; callers get no result from playVoice.
        int ret = getRetCode(text2Speech);
        TLog.d(TAG, "playVoice, ret=" + ret + ", params=" + text2Speech);

    }

    @Override
    public void stopVoice() {
        JSONObject jOut = generateJSON();
        try {
            JSONObject api = new JSONObject();
            api.put("name", "TextToStreamSpeechStop");
            api.put("args", new JSONObject());
            jOut.put("api", api);
        } catch (JSONException e) {
            TLog.d(TAG, "stopVoice failed," + e);
        }
        String text2Speech = jOut.toString();
        int ret = getRetCode(text2Speech);
        TLog.d(TAG, "stopVoice, ret=" + ret + ", params=" + text2Speech);

    }

    /**
     * Base object holding version and type "in"; callers add the "api" member.
     */
    private JSONObject generateJSON() {
        JSONObject jOut = new JSONObject();
        try {
            jOut.put("version", 1);
            jOut.put("type", "in");
        } catch (JSONException e) {
            TLog.d(TAG, "generateJSON failed," + e);
        }
        return jOut;
    }

    public static int getRetCode(String jsonString) {
        TLog.d(TAG, "getRetCode jsonString:" + jsonString);

        // A missing api, return or ErrNo key throws a JSONException that is caught below, so an
        // empty, unparseable or incomplete reply leaves -1; a reply of
        // {"api":{"return":{"ErrNo":0}}} gives 0.
        int retCode = -1;
        try {
            String retString = VoiceEngine.handleActionSync(jsonString);
            TLog.d(TAG, "getRetCode retString:" + retString);
            if (!TextUtils.isEmpty(retString)) {
                JSONObject jsonObject = new JSONObject(retString);
                JSONObject voiceResultObject = jsonObject.getJSONObject("api");

                if (voiceResultObject != null) {
                    JSONObject returnObject = voiceResultObject.getJSONObject("return");
                    if (returnObject != null) {
                        retCode = returnObject.getInt("ErrNo");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retCode;
    }

    @Override
    public boolean isVoiceEnabled() {
        return isVoiceFuncEnabled;
    }

    /**
     * 上传录音文件
     */
    private static void uploadRecordedFile(String voicePath) {

        TLog.d(TAG, "uploadRecordedFile voicePath :" + voicePath);
        if (voiceEngine != null) {
            // The upload runs asynchronously, and its outcome comes back as an OnUploadFile
            // notification.
            String uploadRecordedFileJson = "\"name\":\"UploadRecordedFile\",\"args\":{\"filePath\":\"" + voicePath + "\",\"msTimeout\":" + GVOICE_TIME_OUT + "}";
            VoiceEngine.handleActionAsync(commomInPrefix + uploadRecordedFileJson + commonSuffix);
        }
    }

    /**
     * 处理 GVoice 服务回调通知
     */
    public static void OnGVoiceServiceNotify(final String retString) {
        TLog.d(TAG, "OnGVoiceServiceNotify retString :" + retString);
        // Parsing and dispatch are posted to the main thread with a 20 ms delay, so every callback
        // below runs on the main thread.
        Threads.mainThread().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(retString);
                    JSONObject voiceResultObject = jsonObject.getJSONObject("api");

                    if (voiceResultObject != null) {
                        String name = voiceResultObject.getString("name");

                        JSONObject returnObject = voiceResultObject.getJSONObject("return");

                        if (!TextUtils.isEmpty(name)) {
                            if (name.equals("OnSpeechToText")) {
                                // 从后台语音文字转换
                                if (isCancel) {
                                    isCancel = false;
                                    return;
                                }
                                OnSpeechToText(returnObject);
                            } else if (name.equals("OnApplyMessageKey")) {
                                OnApplyMessageKey(returnObject);
                            } else if (name.equals("OnUploadFile")) {
                                OnUploadFile(returnObject);
                            } else if (name.equals("OnStreamSpeechToText")) {
                                if (isCancel) {
                                    isCancel = false;
                                    return;
                                }
                                OnStreamSpeechToText(returnObject);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 20);

    }

    /**
     * Because the callback runs in finally, a null returnObject or a missing field still reports
     * code -1 or an empty result.
     */
    private static void OnSpeechToText(JSONObject returnObject) {
        TLog.d(TAG, "OnSpeechToText ");

        int code = -1;
        String result = "";
        try {
            if (returnObject != null) {
                code = returnObject.getInt("code");
                result = returnObject.getString("result");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TLog.d(TAG, "onSpeechToText retString :" + code + ",result:" + result);
            if (callback != null) {
                callback.onSpeechToText(code, result);
            }
        }
    }

    private static void OnApplyMessageKey(JSONObject returnObject) {
        TLog.d(TAG, "OnApplyMessageKey ");
        boolean isSucceed = false;
        int completeCode = -1;
        try {
            if (returnObject != null) {
                completeCode = returnObject.getInt("code");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TLog.d(TAG, "OnApplyMessageKey completeCode :" + completeCode);
            // Only code 0x3001 counts as success; any other code, including the default -1 after a
            // parse failure, disables voice.
            if (completeCode == 0x3001) {

                isSucceed = true;
            }
        }

        TLog.d(TAG, "OnApplyMessageKey isSucceed:" + isSucceed);
        // Overrides the value computed synchronously in initVoice.
        isVoiceFuncEnabled = isSucceed;
    }

    private static void OnUploadFile(JSONObject returnObject) {
        TLog.d(TAG, "OnUploadFile ");

        String filePath = "";
        String fileId = "";
        int completeCode = -1;
        try {
            if (returnObject != null) {
                completeCode = returnObject.getInt("code");
                filePath = returnObject.getString("filePath");
                fileId = returnObject.getString("fileID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TLog.d(TAG, "OnUploadFile completeCode :" + completeCode + ",filePath:" + filePath + ",fileID :" + fileId);

            // On code 0x3005 the uploaded fileID is sent to SpeechToText, whose text arrives later
            // as OnSpeechToText; a nonzero synchronous return reports VOICE_NOT_RECOGNIZED at
            // once.
            if (completeCode == 0x3005) {
                // 上传成功
                TLog.d(TAG, "speechToText fileId :" + fileId);
                String speechToTextJson = "\"name\":\"SpeechToText\",\"args\":{\"fileID\":\"" + fileId + "\",\"msTimeout\":" + GVOICE_TIME_OUT + "}";

                int speechToTextRet = getRetCode(commomInPrefix + speechToTextJson + commonSuffix);
                if (speechToTextRet != 0) {
                    if (callback != null) {
                        callback.onSpeechToText(VoiceResult.VOICE_NOT_RECOGNIZED, "");
                    }
                }
            } else {
                if (callback != null) {
                    callback.onSpeechToText(VoiceResult.VOICE_NOT_RECOGNIZED, "");
                }
            }
        }
    }

    private static void OnStreamSpeechToText(JSONObject returnObject) {
        TLog.d(TAG, "OnStreamSpeechToText ");
        String filePath = "";
        String result = "";
        int completeCode = -1;
        try {
            if (returnObject != null) {
                completeCode = returnObject.getInt("code");
                filePath = returnObject.getString("filePath");
                result = returnObject.getString("result");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TLog.d(TAG, "OnStreamSpeechToText OnStreamSpeechToText :" + completeCode + ",voicePath:" + filePath + ",result :" + result);

            // Only code 0x5001 passes the result text with VOICE_SUCCEED; every other code reports
            // VOICE_NOT_RECOGNIZED with empty text.
            if (completeCode == 0x5001) {
                // 转换成功
                TLog.d(TAG, "OnStreamSpeechToText OnStreamSpeechToText : callback = " + callback);
                if (callback != null) {
                    callback.onSpeechToText(VoiceResult.VOICE_SUCCEED, result);
                }
            } else {
                if (callback != null) {
                    callback.onSpeechToText(VoiceResult.VOICE_NOT_RECOGNIZED, "");
                }
            }

        }
    }

}
