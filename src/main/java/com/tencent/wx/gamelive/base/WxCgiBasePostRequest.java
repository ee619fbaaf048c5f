/*
 * Wraps one shared OkHttpClient for posting JSON strings. callRequest builds a POST and returns
 * the Call without running it, so the caller decides whether to execute or enqueue it. Enqueued
 * calls run on the client's own bounded thread pool.
 */
package com.tencent.wx.gamelive.base;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class WxCgiBasePostRequest {
    protected OkHttpClient client;
    protected Request request;

    /**
     * Thread names are numbered "awesomeNet #1", "#2" and so on from one counter shared by the
     * whole pool.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "awesomeNet #" + mCount.getAndIncrement());
        }
    };

    private WxCgiBasePostRequest() {
        // The pool has 2 core threads, up to 4 threads in total, and a queue of 10. Idle extra
        // threads end after 60 s. With 15 tasks submitted at once, tasks 1–2 start the core
        // threads, 3–12 wait in the queue, 13–14 start extra threads, and the 15th is rejected.
        // The rejection handler then gives that task its own thread, so no task is dropped.
        ThreadPoolExecutor executorService = new ThreadPoolExecutor(2, 4, 60L,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(10), sThreadFactory, new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                new Thread(r, "awesome-rejected_net").start();
            }
        });
        Dispatcher dispatcher = new Dispatcher(executorService);
        // Only the read timeout is set, to 15 s. The other timeouts keep OkHttp's defaults.
        client = new OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)
                .dispatcher(dispatcher)
                .build();
    }

    private static volatile WxCgiBasePostRequest singleton = null;

    public static WxCgiBasePostRequest getInstance() {
        if (singleton == null) {
            synchronized (WxCgiBasePostRequest.class) {
                if (singleton == null) {
                    singleton = new WxCgiBasePostRequest();
                }
            }
        }
        return singleton;
    }

    public Call callRequest(String url, String json) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json; utf-8")
                .addHeader("Accept", "application/json")
                .post(body)
                .build();
        // The returned Call has not been sent yet. An OkHttp Call can be executed or enqueued only
        // once.
        Call call = client.newCall(request);
        return call;
    }
}
