/*
 * Singleton that queues each text request as an HttpTask on its own cached pool and passes
 * downloads to the shared client singleton.
 */
package com.tencent.estv.http;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the live module's requests on a pool; answers come on the main thread. */
public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void doRequest(String url, String body, Map<String, String> header, HttpCallback callback) {
        // Returns at once; the task runs later on a pool thread.
        executor.execute(new HttpTask(url, body, header, callback));
    }

    /** The shared client's download; its answer comes on a pool thread. */
    public void download(String url, HttpFileCallback callback) {
        // This package's callback type extends the shared one, so it is passed through unchanged.
        com.tencent.box.trackLite.http.HttpClient.getInstance().download(url, callback);
    }
}
