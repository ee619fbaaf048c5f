/*
 * Fetches the recording and upload configuration for the current user and device, turns it into an
 * AwesomeConfigModel for the caller, and installs segment-recording event settings into
 * WXGameDataCenter. getConfig posts the user, game version, device info and SDK version, then
 * enqueues the call. handleServerResponse parses the data object and fills the media-format and
 * upload-limit fields, using defaults for missing or non-positive values. It then runs
 * handleEventConfig before calling onSuccess. handleEventConfig writes to the data center as a
 * side effect and never calls onFailed; its own parse errors only log and return.
 */
package com.tencent.wx.gamelive.awesome.cgi;

import android.text.TextUtils;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.awesome.bean.AwesomeConfigModel;
import com.tencent.wx.gamelive.awesome.bean.AwesomeEventConfig;
import com.tencent.wx.gamelive.awesome.bean.EventMeta;
import com.tencent.wx.gamelive.awesome.bean.WxGameUserInfo;
import com.tencent.wx.gamelive.base.WXGameDataCenter;
import com.tencent.wx.gamelive.base.WxCgiBasePostRequest;
import com.tencent.wx.gamelive.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CgiGetAwesomeConfig {

    private static final String TAG = "WXGameLive.CgiGetAwesomeConfig";

    // 回调接口
    private CgiGetAwesomeConfigCallback callback;

    public void getConfig(
            WxGameUserInfo accessTokenInfo,
            JSONObject wxDeviceInfo,
            String gameVersion,
            String wxGameNativeVersion,
            CgiGetAwesomeConfigCallback cb) {

        this.callback = cb;
        String url = "https://game.weixin.qq.com" +
                "/cgi-bin/gamewonderfulvideoaccesswap/checkcommgameuserstatus" +
                "?access_token=" + accessTokenInfo.access_token;

        JSONObject requestJsonObj = new JSONObject();
        try {
            // Unlike the other requests in this package, the user sent here is accessTokenInfo
            // itself, not the one held by WXGameDataCenter.
            requestJsonObj.put("user", accessTokenInfo.getJsonObj());
            requestJsonObj.put("game_version", gameVersion);
            requestJsonObj.put("device_info", wxDeviceInfo);
            requestJsonObj.put("sdk_version", wxGameNativeVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestJson = requestJsonObj.toString();

        Log.d(TAG, "requestJson = %s ", requestJson);

        WxCgiBasePostRequest
                .getInstance()
                .callRequest(url, requestJson)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        onFailed("onFailure msg =" + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        if (response.body() != null) {
                            String serverResponseString = response.body().string();

                            Log.i(TAG, "Http callback onResponse body = %s", serverResponseString);
                            handleServerResponse(serverResponseString);
                        } else {
                            onFailed("onResponse body is null");
                        }

                    }
                });
    }

    private void onFailed(String msg) {
        if (callback != null) {
            callback.onFailed(msg);
        }

    }

    private void handleServerResponse(String serverResponseString) {
        if (serverResponseString == null || serverResponseString.length() <= 0) {
            onFailed("onResponse body response is null ");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(serverResponseString);

            int err_code = jsonObject.optInt("errcode", -1);

            if (err_code == 0) {
                // success
                JSONObject dataJsonObj = new JSONObject(jsonObject.optString("data", ""));

                // is_enable only sets the flag on the model; the media, upload and event sections
                // are still parsed when it is false.
                boolean isEnable = dataJsonObj.optBoolean("is_enable", false);

                AwesomeConfigModel configModel = new AwesomeConfigModel();
                configModel.setEnable(isEnable);

                // parse media_format
                {
                    String mediaFormatStr = dataJsonObj.optString("media_format", "");

                    // When media_format is absent or empty, none of the media setters run, and the
                    // model keeps its own initial values for those fields.
                    if (!TextUtils.isEmpty(mediaFormatStr)) {

                        JSONObject mediaFormatJsonObj = new JSONObject(mediaFormatStr);

                        // Each media value falls back to its default both when the key is missing
                        // and when it is zero or negative. For example, resolution 0 becomes 480
                        // and fps -5 becomes 20, while positive values pass through unchanged.
                        int resolution = mediaFormatJsonObj.optInt("resolution", 480);
                        if (resolution <= 0) {
                            resolution = 480;
                        }
                        int bitrate = mediaFormatJsonObj.optInt("bitrate", 700);
                        if (bitrate <= 0) {
                            bitrate = 700;
                        }
                        int fps = mediaFormatJsonObj.optInt("fps", 20);
                        if (fps <= 0) {
                            fps = 20;
                        }
                        int gop = mediaFormatJsonObj.optInt("gop", 2);
                        if (gop <= 0) {
                            gop = 2;
                        }
                        // 音频码率
                        int audio_bitrate = mediaFormatJsonObj.optInt("audio_bitrate", 128000);
                        if (audio_bitrate <= 0) {
                            audio_bitrate = 128000;
                        }
                        // 音频采样率(Hz)
                        int audio_sample_rate = mediaFormatJsonObj.optInt("audio_sample_rate", 16000);
                        if (audio_sample_rate <= 0) {
                            audio_sample_rate = 16000;
                        }

                        configModel.setResolution(resolution);
                        configModel.setBitrate(bitrate);
                        configModel.setFps(fps);
                        configModel.setGop(gop);
                        // sRGB has no range check and defaults to true when absent.
                        configModel.setsRGB(mediaFormatJsonObj.optBoolean("sRGB", true));
                        configModel.setAudioBitrate(audio_bitrate);
                        configModel.setAudioSampleRate(audio_sample_rate);

                    }
                }
                // parse upload_limit
                {
                    // Only the media_upload_limit_v2 key is read; if it is absent or empty, no
                    // upload-limit setter runs.
                    String uploadLimitStr = dataJsonObj.optString("media_upload_limit_v2", "");

                    if (!TextUtils.isEmpty(uploadLimitStr)) {

                        JSONObject uploadLimitJsonObj = new JSONObject(uploadLimitStr);

                        int dailyStorageLimit = uploadLimitJsonObj.optInt("daily_storage_limit", 100);
                        if (dailyStorageLimit <= 0) {
                            dailyStorageLimit = 100;
                        }

                        int totalStorageLimit = uploadLimitJsonObj.optInt("total_storage_limit", 500);
                        if (totalStorageLimit <= 0) {
                            totalStorageLimit = 500;
                        }

                        int wifiDailyUploadLimit = uploadLimitJsonObj.optInt("wifi_daily_upload_limit", -1);
                        // an invalid wifi daily limit becomes -1
                        if (wifiDailyUploadLimit != -1 && wifiDailyUploadLimit <= 0) {
                            wifiDailyUploadLimit = -1;
                        }

                        // Here -1 is kept, whether it comes from a missing key or is sent
                        // explicitly. Any other value of 0 or less becomes 20, so -3 yields 20
                        // while -1 stays -1.
                        int wifiSingleVideoUploadLimit = uploadLimitJsonObj.optInt("wifi_single_upload_limit", -1);
                        if (wifiSingleVideoUploadLimit != -1 && wifiSingleVideoUploadLimit <= 0) {
                            wifiSingleVideoUploadLimit = 20;
                        }
                        int wifiUploadSpeedKb = uploadLimitJsonObj.optInt("wifi_upload_speed_limit", 1000);
                        if (wifiUploadSpeedKb <= 0) {
                            wifiUploadSpeedKb = 1000;
                        }
                        // The fallback depends on the case: a missing key gives 1000, but a sent
                        // value of 0 or less becomes 300.
                        int nonWifiUploadSpeedKb = uploadLimitJsonObj.optInt("non_wifi_upload_speed_limit", 1000);
                        if (nonWifiUploadSpeedKb <= 0) {
                            nonWifiUploadSpeedKb = 300;
                        }
                        int nonWifiDailyUploadLimit = uploadLimitJsonObj.optInt("non_wifi_daily_upload_limit", 100);
                        // an invalid non-wifi daily limit takes the default, 100
                        if (nonWifiDailyUploadLimit <= 0) {
                            nonWifiDailyUploadLimit = 100;
                        }
                        int nonWifiSingleVideoUploadLimit = uploadLimitJsonObj.optInt("non_wifi_single_upload_limit", 15);
                        if (nonWifiSingleVideoUploadLimit <= 0) {
                            nonWifiSingleVideoUploadLimit = 15;
                        }

                        configModel.setDailyStorageLimit(dailyStorageLimit);
                        configModel.setTotalStorageLimit(totalStorageLimit);
                        configModel.setWifiDailyUploadLimit(wifiDailyUploadLimit);
                        configModel.setWifiSingleVideoUploadLimit(wifiSingleVideoUploadLimit);
                        configModel.setWifiUploadSpeedKb(wifiUploadSpeedKb);
                        configModel.setNonWifiUploadSpeedKb(nonWifiUploadSpeedKb);
                        configModel.setNonWifiDailyUploadLimit(nonWifiDailyUploadLimit);
                        configModel.setNonWifiSingleVideoUploadLimit(nonWifiSingleVideoUploadLimit);

                    }
                }

                // Runs before the success callback and regardless of is_enable, so the data center
                // already holds the event settings when onSuccess is called. handleEventConfig
                // itself never calls onFailed.
                handleEventConfig(dataJsonObj);

                // 回调给用户
                if (callback != null) {
                    callback.onSuccess(configModel);
                }
            } else {
                // server error
                String errMsg = jsonObject.optString("errmsg", "");

                onFailed(String.format(" errCode = %d errMsg = %s", err_code, errMsg));
            }

        } catch (JSONException e) {
            // A JSONException from the outer body, from data or from either nested section aborts
            // parsing. One malformed section therefore drops the whole config, and onSuccess is
            // not called.
            e.printStackTrace();
            onFailed("handleResponse exception :" + e.getMessage());
        }
    }

    /**
     * 处理分段录制精彩时刻配置
     */
    private void handleEventConfig(JSONObject dataJsonObj) {

        // event_conf, like data, may be a nested object or a JSON string. If it is missing or
        // empty, nothing here touches the data center.
        String eventConfigStr = dataJsonObj.optString("event_conf", "");
        if (TextUtils.isEmpty(eventConfigStr)) {
            return;
        }
        JSONObject eventConfigJsonObj = null;
        try {
            eventConfigJsonObj = new JSONObject(eventConfigStr);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return;
        }

        boolean isEnableSegmentRecord = eventConfigJsonObj.optBoolean("enable_segment_record", false);

        // When segment recording is off, nothing in this method writes to the data center; in
        // particular, setEnableSegmentRecord(false) is not called.
        if (isEnableSegmentRecord) {

            // pre
            int maxPreEventSecond = eventConfigJsonObj.optInt("max_pre_event_gops", 10);
            if (maxPreEventSecond <= 0) {
                maxPreEventSecond = 10;
            }

            int defaultRecordPreOffsetSec = -2;
            int defaultRecordPostOffsetSec = 2;

            //new AwesomeEventConfig
            AwesomeEventConfig tempEventConfig = new AwesomeEventConfig(maxPreEventSecond,
                    defaultRecordPreOffsetSec, defaultRecordPostOffsetSec, null);
            // The config is installed and segment recording enabled before event_table is read.
            // Every early return below therefore still leaves segment recording enabled with this
            // config, whose offsets start at -2 and 2 and whose event map argument was null. The
            // setters that follow act on tempEventConfig, the object passed here.
            WXGameDataCenter.getInstance().setEventConfig(tempEventConfig);

            //set isEnableSegmentRecord
            WXGameDataCenter.getInstance().setEnableSegmentRecord(true);
            Log.i(TAG, "isEnableSegmentRecord is true");

            //parse json
            if (!eventConfigJsonObj.has("event_table")) {
                Log.e(TAG, "event_table is null");
                return;
            }
            JSONObject eventTableJsonObj = eventConfigJsonObj.optJSONObject("event_table");
            // If event_table exists but is not an object, optJSONObject yields null and the -2 and
            // 2 defaults stay. The chained call below then throws a NullPointerException, and its
            // catch turns that into a return.
            if (eventTableJsonObj != null) {

                // These table-level defaults have no range check, unlike the per-event offsets
                // below.
                defaultRecordPreOffsetSec = eventTableJsonObj.optInt("default_pre_sec", -2);
                defaultRecordPostOffsetSec = eventTableJsonObj.optInt("default_post_sec", 2);

                tempEventConfig.setDefaultRecordPreOffsetSec(defaultRecordPreOffsetSec);
                tempEventConfig.setDefaultRecordPostOffsetSec(defaultRecordPostOffsetSec);
            }

            JSONArray eventJsonArray = null;
            try {
                eventJsonArray = eventConfigJsonObj.optJSONObject("event_table").optJSONArray("event_list");
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "parse eventJsonArray is null");
                Log.e(TAG, e.getMessage());
                return;
            }
            // A missing or empty event_list ends parsing without setEventMap being called.
            if (eventJsonArray == null || eventJsonArray.length() <= 0) {
                Log.w(TAG, "eventJsonArray is null");
                return;
            }

            Map<String, EventMeta> eventMetaList = new HashMap<>();
            for (int i = 0; i < eventJsonArray.length(); i++) {
                JSONObject eventMetaJsonObj = null;
                try {
                    eventMetaJsonObj = (JSONObject) eventJsonArray.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage());
                    continue;
                }
                if (eventMetaJsonObj == null) {
                    Log.w(TAG, "event config eventMetaJsonObj is null");
                    continue;
                }
                // An event needs a non-empty event_id. When missing, pre_offset defaults to -5,
                // post_offset to 5 and enable to false.
                String eventId = eventMetaJsonObj.optString("event_id", "");
                // pre
                int recordPreOffsetSecond = eventMetaJsonObj.optInt("pre_offset", -5);
                // post
                int recordPostOffsetSecond = eventMetaJsonObj.optInt("post_offset", 5);
                boolean enable = eventMetaJsonObj.optBoolean("enable", false);

                if (TextUtils.isEmpty(eventId)) {
                    Log.w(TAG, "event config event_id is null");
                    continue;
                }
                // Offsets are clamped so the window starts at or before the event and ends at or
                // after it, and an entry whose window is then empty is skipped. For example, pre 3
                // and post -1 both become 0 and the entry is dropped, while pre -4 and post 6 are
                // kept as given.
                if (recordPreOffsetSecond > 0) {
                    Log.w(TAG, "event_id : %s , recordPreOffsetSecond>0,recordPreOffsetSecond = %d, reset it to 0 ", eventId, 0);
                    recordPreOffsetSecond = 0;
                }
                if (recordPostOffsetSecond < 0) {
                    Log.w(TAG, "event_id : %s , recordPostOffsetSecond<0,recordPostOffsetSecond = %d, reset it to 0 ", eventId, 0);
                    recordPostOffsetSecond = 0;
                }
                if (recordPreOffsetSecond >= recordPostOffsetSecond) {
                    Log.e(TAG, "event_id: %s,recordPreOffsetSecond>=recordPostOffsetSecond,recordPreOffsetSecond= %d, recordPostOffsetSecond = %d",
                            eventId, recordPreOffsetSecond, recordPostOffsetSecond);
                    continue;
                }

                EventMeta eventMeta = new EventMeta(eventId, "", recordPreOffsetSecond, recordPostOffsetSecond, enable);
                // Keyed by event_id, so when two entries share an id the later one replaces the
                // earlier.
                eventMetaList.put(eventId, eventMeta);
            }

            // An empty map is only logged; it is still set on the config, replacing the null
            // passed to the constructor.
            if (Utils.isNullOrEmpty(eventMetaList)) {
                Log.w(TAG, "eventMetaList is null");
            }
            tempEventConfig.setEventMap(eventMetaList);
        } else {
            Log.i(TAG, "isEnableSegmentRecord is false");
        }

    }

    /**
     * onSuccess receives the parsed model after handleEventConfig has run. onFailed gets a message
     * for a network error, a null or empty body, a non-zero errcode or any JSONException in the
     * top-level parse.
     */
    public interface CgiGetAwesomeConfigCallback {
        void onSuccess(AwesomeConfigModel configModel);

        void onFailed(String msg);
    }
}
