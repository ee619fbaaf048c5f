/*
 * Holds one shared OkHttp client for report requests, created lazily by a double-checked singleton
 * on a volatile field. Its dispatcher runs on a single named thread, so enqueued calls run one
 * after another, and reads time out after 15 seconds.
 */
package com.tencent.wx.gamelive.awesome;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AwesomeReportManager {
    private static volatile AwesomeReportManager singleton;

    private final OkHttpClient client;

    private AwesomeReportManager() {
        // The executor has one thread, so the dispatcher never runs two asynchronous requests at
        // once, whatever its per-host limits.
        Dispatcher dispatcher = new Dispatcher(Executors.newSingleThreadExecutor(
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        return new Thread(runnable, "awesome-report-thread");
                    }
                }));

        client = new OkHttpClient.Builder().readTimeout(15, TimeUnit.SECONDS)
                .dispatcher(dispatcher)
                .build();
    }

    public static AwesomeReportManager getInstance() {
        if (singleton == null) {
            synchronized (AwesomeReportManager.class) {
                if (singleton == null) {
                    singleton = new AwesomeReportManager();
                }
            }
        }
        return singleton;
    }

    /**
     * Only builds the call; the caller must execute or enqueue it. Only enqueued calls run on the
     * report thread, while execute runs on the caller's thread.
     */
    public Call callRequest(String url, String bodyJsonStr) {
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyJsonStr);
        Request request = new Request.Builder().url(url)
                .addHeader("Content-Type", "application/json; utf-8")
                .addHeader("Accept", "application/json")
                .post(body)
                .build();
        return client.newCall(request);
    }
}
