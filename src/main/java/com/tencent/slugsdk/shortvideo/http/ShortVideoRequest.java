/*
 * Builds each call's URL from a base and a path, keeping the query string separate. Each call runs
 * on a new named thread through SlugUtil.requestGet. The reply is read in full, parsed as JSON and
 * routed: code 0 passes data to the caller, any other code fails with msg, and text that won't
 * parse fails with the parser's message. Callbacks run on that worker thread.
 */
package com.tencent.slugsdk.shortvideo.http;

import android.net.Uri;

import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The short-video server's calls, each a GET on a new thread that answers {code, msg, data}. The
 * base URL is the setting slug.shortVideoApi.
 */
public class ShortVideoRequest {
    private static final String TAG = "ShortVideoRequest";

    private static String base() {
        // The base is read from a system property on every call, so it can change between calls.
        // It must end with a slash, because the path is appended directly.
        return System.getProperty("slug.shortVideoApi", "https://report.example/shortvideo/");
    }

    /** The share tag for a video, {stag} in data. */
    public static void shareSTAGGet(String videoId, RequestCallback callback) {
        get("share_stag", "content_id=" + Uri.encode(videoId), callback);
    }

    /** Reports a user's action on a video; share items' types are 1-4. */
    public static void userReportGet(String action, String type, String contentId, String value, String extra,
                                     RequestCallback callback) {
        get("user_report", "action=" + Uri.encode(action) + "&type=" + Uri.encode(type) + "&content_id="
                + Uri.encode(contentId) + "&value=" + Uri.encode(value) + "&extra=" + Uri.encode(extra), callback);
    }

    private static void get(String path, final String query, final RequestCallback callback) {
        // The query is not part of this URL; getParameter hands it to requestGet, which appends it
        // after a question mark.
        final String url = base() + path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SlugUtil.requestGet(url, new SlugUtil.RequestCallback() {
                    @Override
                    public void successCallback(InputStream inputStream) throws IOException {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = inputStream.read(buffer)) > 0; ) body.write(buffer, 0, n);
                        try {
                            JSONObject reply = new JSONObject(body.toString("UTF-8"));
                            // A missing code counts as -1, so a reply without one fails. For
                            // example, code 3 with msg x fails with the message x.
                            if (reply.optInt("code", -1) != 0) {
                                // Failures go through this object's own failedCallback, so each
                                // one is logged once and then forwarded.
                                failedCallback(reply.optString("msg"));
                            } else if (callback != null) {
                                // If data is absent or is not an object, the caller receives null.
                                callback.successCallback(reply.optJSONObject("data"));
                            }
                        } catch (JSONException e) {
                            failedCallback(e.getMessage());
                        }
                    }

                    @Override
                    public void failedCallback(String message) {
                        SlugLog.e(TAG, url + " failed: " + message);
                        if (callback != null) callback.failedCallback(message);
                    }

                    @Override
                    public String getParameter() {
                        return query;
                    }
                });
            }
        }, "ShortVideoRequest").start();
    }

    public interface RequestCallback {
        void successCallback(JSONObject data);

        void failedCallback(String errMessage);
    }
}
