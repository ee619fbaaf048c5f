/*
 * Posts the events array as a UTF-8 JSON body to a fixed report address. Each call starts its own
 * named thread, so report returns at once. Only the response code is logged. Any exception,
 * including a connect that exceeds the 2-second timeout, is logged and dropped, and the request is
 * not retried.
 */
package com.tencent.slugsdk.minprogram;

import android.app.Activity;

import com.tencent.slugsdk.util.SlugLog;

import org.json.JSONArray;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Sends a mini-program's events (a JSON array) to the report server, off the UI thread. */
public class MinProgramReport {
    private static final String TAG = "MinProgramReport";
    private static String reportUrl = "https://report.example/miniprogram/report";

    public static void report(final JSONArray events, Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(reportUrl).openConnection();
                    con.setConnectTimeout(2000);
                    con.setDoOutput(true);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "application/json");
                    // Closing the body stream finishes the request body. getResponseCode then
                    // waits for the server's reply.
                    try (OutputStream out = con.getOutputStream()) {
                        out.write(events.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    SlugLog.i(TAG, "report result, code:" + con.getResponseCode());
                    con.disconnect();
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                }
            }
        }, "MinProgramReport").start();
    }
}
