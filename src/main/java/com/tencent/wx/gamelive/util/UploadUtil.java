/*
 * Uploads a local file, or a short text payload, to COS object storage in two asynchronous steps.
 * First, upload stores the listener and posts the app id, a unique id and the extension type to a
 * backend endpoint; the reply supplies the object path and temporary credentials. Then uploadToCos
 * builds a COS client with those credentials, starts a transfer task with a speed cap chosen by
 * network type, and reports the object URL or an error code through the stored listener. Every
 * failure along the path goes through onFailed.
 */
package com.tencent.wx.gamelive.util;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.tag.InitiateMultipartUpload;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.InitMultipleUploadListener;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;
import com.tencent.mars.ilink.xlog.Log;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.wx.gamelive.awesome.bean.WxGameUserInfo;
import com.tencent.wx.gamelive.base.WXGameDataCenter;
import com.tencent.wx.gamelive.base.WxCgiBasePostRequest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtil {

    private static final String TAG = "WXGameLive.UploadUtil";
    /**
     * Shared by every callback of this instance and replaced on each upload call, so overlapping
     * uploads on one instance all report to the latest listener.
     */
    private UploadListener uploadListener = null;
    /**
     * The three positive codes mark which step failed: the parameter request, the COS transfer, or
     * the content of the parameter reply.
     */
    public static final int HTTP_REQUEST_ERROR = 1;
    public static final int UPLOAD_ERROR = 2;
    public static final int HTTP_BODY_ERROR = 3;
    public static final int FILE_NOT_EXIST_ERROR = -2;
    /**
     * Sent to the server as extension_type. LOG changes how the unique id is built, and JSON
     * uploads the bytes of the fileMD5 string instead of the file.
     */
    public static final int UPLOAD_EXTENSION_TYPE_MP4 = 1;
    public static final int UPLOAD_EXTENSION_TYPE_JSON = 2;
    public static final int UPLOAD_EXTENSION_TYPE_LOG = 3;


    /**
     * Returns at once; the outcome arrives later on network callback threads through listener,
     * which must stay usable until then.
     */
    public void upload(Context context, String appId, String filePath, int uploadExtensionType, String fileMD5, UploadListener listener) {
        uploadListener = listener;
        Log.d(TAG, "getCosParamsFromServer appId = %s , filePath = %s , fileType = %d",appId,filePath,uploadExtensionType);
        getCosParamsFromServer(context, appId, filePath, uploadExtensionType, fileMD5, listener);
    }

    private void getCosParamsFromServer(Context context, String appId, String filePath, int uploadExtensionType, String fileMD5, UploadListener listener) {
        WxGameUserInfo mGameUserInfo = WXGameDataCenter.getInstance().getWxGameUserInfo();
        // The default id is the openid, a marker and the current time in milliseconds, so repeated
        // uploads of the same file get distinct ids.
        String uniqueid = mGameUserInfo.openid+"_android_"+System.currentTimeMillis();
        if(uploadExtensionType == UploadUtil.UPLOAD_EXTENSION_TYPE_LOG) {
            // Falls back to game_user_id when openid is empty or null; equals is called on the
            // literal, so a null openid does not throw.
            String user_id = "".equals(mGameUserInfo.openid) || mGameUserInfo.openid == null ?
                    mGameUserInfo.game_user_id : mGameUserInfo.openid;
            String[] strList = filePath.split("/");
            // Keeps the text before the first dot of the last path segment. For example,
            // "/sdcard/logs/live_a.log" gives "live_a" and a uniqueid of "<user>_live_a", so the
            // same log file maps to the same id each time; "a.b.log" gives just "a".
            String logName = strList[strList.length-1].split("\\.")[0];
            uniqueid = user_id + "_" + logName;
        }


        JSONObject object = new JSONObject();

        // A JSONException is only printed; the request is still sent with whatever fields were
        // set.
        try {
            object.put("appid", appId);
            object.put("uniqueid", uniqueid.trim());
            object.put("extension_type", uploadExtensionType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "requestJson = %s ", object.toString());

        String url = "https://gamelive-api.example/cgi-bin/gamewonderfulvideowap/getuploadvideoparam";

        // enqueue runs the request on OkHttp's worker threads, so both callbacks, and everything
        // they call including the COS setup, run off the caller's thread.
        WxCgiBasePostRequest.getInstance().callRequest(url, object.toString()).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "Http callback onFailure ");
                onFailed(HTTP_REQUEST_ERROR, "Http callback onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked here; an error reply still goes to
                // handleServerResponse, where JSON parsing or errcode decides the failure.
                // body().string() reads the body once and closes it.
                if (response.body() != null) {
                    String responseString = response.body().string();
                    Log.d(TAG, "Http callback onResponse body = %s", responseString);
                    handleServerResponse(context, responseString, filePath, uploadExtensionType, fileMD5);
                }else {
                    onFailed(HTTP_BODY_ERROR, "Http callback onResponse body is null ");
                }
            }
        });
    }

    private void handleServerResponse(Context context, String response, String filePath, int uploadExtensionType, String fileMD5) {
        if (response != null && response.length() > 0) {
            try {
                JSONObject responseJson = new JSONObject(response);
                // A missing errcode defaults to -1, so only an explicit 0 counts as success.
                int errCode = responseJson.optInt("errcode", -1);
                if (errCode == 0) { //成功
                    // optString turns a nested object into its JSON text, so data parses whether
                    // the server sends an object or an encoded string. A missing data gives an
                    // empty string, which throws and is reported as HTTP_BODY_ERROR.
                    JSONObject data = new JSONObject(responseJson.optString("data", ""));
                    String fullPath = data.optString("fullpath");
                    String tmpSecretId = data.optString("tmp_secret_id");
                    String tmpSecretKey = data.optString("tmp_secret_key");
                    String token = data.optString("token");
                    // Treated as epoch seconds, matching the credential provider; 0 means absent
                    // and rejects the reply.
                    long expiredTime = data.optLong("expired_time", 0);
                    if (fullPath != null && tmpSecretId != null && tmpSecretKey != null && token != null && expiredTime != 0) {
                        uploadToCos(context, fullPath, tmpSecretId, tmpSecretKey, token, expiredTime, filePath, uploadExtensionType, fileMD5);
                    } else {
                        onFailed(HTTP_BODY_ERROR, "param is invalidate data ="+data);
                    }

                } else {
                    onFailed(HTTP_BODY_ERROR, String.format(" errCode = %d errMsg = %s", errCode, responseJson.optString("errmsg", "")));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                onFailed(HTTP_BODY_ERROR, "handleResponse JSONException :" + e.getMessage());
            }
        } else {
            onFailed(HTTP_BODY_ERROR, "Http callback onResponse body  response is null ");
        }

    }

    private void uploadToCos(Context context, String fullPath, String tmpSecretId, String tmpSecretKey, String token, long expiredTime, String filePath, int uploadExtensionType, String fileMD5) {
        String region = "ap-nanjing";

        String cosPath = fullPath;

        /**
         * 创建 CosXmlServiceConfig 对象，根据需要修改默认的配置参数
         */
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(region)
                .isHttps(true) // 使用 HTTPS 请求
                .builder();


        /**
         * 使用服务端下发的临时密钥创建 CredentialProvider
         */
        MySessionCredentialProvider credentialProvider = new MySessionCredentialProvider(tmpSecretId, tmpSecretKey, token, expiredTime);

        // A new client and TransferManager are built for each upload, each bound to this call's
        // temporary credentials.
        CosXmlSimpleService mCosXmlSimpleService = new CosXmlSimpleService(context, serviceConfig, credentialProvider);

        /**
         * TransferConfig 文件分块上传、断点续传设置类，根据需要修改默认的配置参数
         */
        TransferConfig transferConfig = new TransferConfig.Builder().build();

        /**
         * 创建 TransferManager 实例
         */
        TransferManager transferManager = new TransferManager(mCosXmlSimpleService, transferConfig);

        /**
         * 上传本地文件或 JSON 数据
         */
        String bucket = "mmgamewonderfulvideo-YOUR_APPID";

        PutObjectRequest putObjectRequest;

        // For JSON uploads, the object body is the fileMD5 string encoded as UTF-8 and filePath is
        // ignored; other types upload the file at filePath.
        if(uploadExtensionType == UPLOAD_EXTENSION_TYPE_JSON) {
            putObjectRequest = new PutObjectRequest(bucket, cosPath, fileMD5.getBytes(StandardCharsets.UTF_8));
        }else {
            putObjectRequest = new PutObjectRequest(bucket, cosPath, filePath);
        }

        // The limit is in bits per second, derived from a KB/s setting. Wi-Fi uses the config's
        // Wi-Fi speed, or 1000 when there is no config; other networks use the non-Wi-Fi speed, or
        // 300. Each is multiplied by 1024 and by 8, e.g. 1000 gives 8,192,000 and 300 gives
        // 2,457,600. The long cast applies before the multiplication, so large settings do not
        // overflow int.
        Long mTrafficLimit;
        if(NetworkUtil.isWifiState(context)){
            if(WXGameDataCenter.getInstance().getConfigModel() == null) {
                mTrafficLimit = (long)1000 *1024 *8;
            }else {
                mTrafficLimit = (long)WXGameDataCenter.getInstance().getConfigModel().getWifiUploadSpeedKb() *1024 *8;
            }
        }else {
            if(WXGameDataCenter.getInstance().getConfigModel() == null) {
                mTrafficLimit = (long)300 *1024 *8;
            }else {
                mTrafficLimit = (long)WXGameDataCenter.getInstance().getConfigModel().getNonWifiUploadSpeedKb() *1024 *8;
            }
        }

        putObjectRequest.setTrafficLimit(mTrafficLimit); //上传限速，单位 bit/s

        // Of the listeners below, only the result listener reaches the caller; the others only
        // log.
        COSXMLUploadTask cosxmlUploadTask = transferManager.upload(putObjectRequest, null);
        cosxmlUploadTask.setInitMultipleUploadListener(new InitMultipleUploadListener() {
            @Override
            public void onSuccess(InitiateMultipartUpload initiateMultipartUpload) {
                Log.d(TAG, "setInitMultipleUploadListener onSuccess uploadId = %s", initiateMultipartUpload.uploadId);
            }
        });

        cosxmlUploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                Log.d(TAG, "setCosXmlProgressListener onProgress complete = %d", complete);

            }
        });


        cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                // The transfer task's result carries accessUrl; an empty URL is turned into
                // UPLOAD_ERROR rather than success.
                COSXMLUploadTask.COSXMLUploadTaskResult uploadResult = (COSXMLUploadTask.COSXMLUploadTaskResult)result;
                String cosFileUrl = uploadResult.accessUrl;
                Log.i(TAG, "CosXmlResultListener onSuccess result url = %s ", cosFileUrl);

                if(TextUtils.isEmpty(cosFileUrl)) {
                    onFailed(UPLOAD_ERROR, "uploaded cosUrl is null");
                } else {
                    if(uploadListener != null) {
                        uploadListener.onSuccess(cosFileUrl);
                    }
                }

            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                // A client error takes priority when both are present; each path reports
                // UPLOAD_ERROR with the exception message.
                if (exception != null) {
                    exception.printStackTrace();
                    onFailed(UPLOAD_ERROR, "CosXmlResultListener clientException: " + exception.getMessage());
                } else if (serviceException != null) {
                    serviceException.printStackTrace();
                    onFailed(UPLOAD_ERROR,"CosXmlResultListener serviceException: " + serviceException.getMessage());
                } else {
                    onFailed(UPLOAD_ERROR,"CosXmlResultListener unknow error OnFail");
                }
            }
        });


        cosxmlUploadTask.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState state) {
                Log.d(TAG, "onStateChanged state = " + state.name());
            }
        });


    }

    /**
     * Turns the server's fixed temporary id, key and token into SDK credentials. The SDK base
     * class calls fetchNewCredentials when it needs credentials, and each call returns the same
     * values with a fresh start time.
     */
    public static class MySessionCredentialProvider extends BasicLifecycleCredentialProvider {

        private final String tmpSecretId;
        private final String tmpSecretKey;
        private final String sessionToken;
        private final long expiredTime; // 单位：秒

        public MySessionCredentialProvider(String tmpSecretId, String tmpSecretKey, String sessionToken, long expiredTime) {
            this.tmpSecretId = tmpSecretId;
            this.tmpSecretKey = tmpSecretKey;
            this.sessionToken = sessionToken;
            this.expiredTime = expiredTime;
        }

        @Override
        protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
            // Both times are epoch seconds; dividing milliseconds by 1000 truncates, e.g.
            // 1,234,567 ms becomes 1,234 s.
            long startTime = System.currentTimeMillis() / 1000;
            return new SessionQCloudCredentials(
                    tmpSecretId,
                    tmpSecretKey,
                    sessionToken,
                    startTime,
                    expiredTime
            );
        }
    }


    //生成MD5
    public  String generateMD5(String input) throws Exception {
        // Returns 32 lowercase hex digits. input.getBytes uses the platform default charset, so
        // non-ASCII input is hashed in that encoding. Masking with 0xff keeps negative bytes
        // positive for formatting, e.g. byte -1 prints as "ff".
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        byte[] hashBytes = messageDigest.digest(input.getBytes());
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : hashBytes) {
            stringBuilder.append(String.format("%02x", b & 0xff));
        }
        return stringBuilder.toString();
    }


    /**
     * The single exit for every failure; with a null listener, the report is dropped silently.
     */
    private void onFailed(int code, String message) {
        if(uploadListener != null) {
            uploadListener.onFailed(code, message);
        }
    }

    /**
     * Implemented by callers; callbacks may arrive on background threads, not the caller's thread.
     */
    public interface UploadListener {
        void onSuccess(String url);
        void onFailed(int code, String message);

    }


}
