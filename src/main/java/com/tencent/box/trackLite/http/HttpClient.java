/*
 * Lazily builds one shared client whose cached thread pool runs each request or file download as a
 * background task. Callers get results only through the callbacks that the tasks invoke.
 */
package com.tencent.box.trackLite.http;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {

	private volatile static HttpClient instance = null;

	public static HttpClient getInstance() {
		// Double-checked locking on the volatile field means only one client is built when threads
		// race.
		if (instance == null) {
			synchronized (HttpClient.class) {
				if (instance == null) {
					instance = new HttpClient();
				}
			}
		}
		return instance;
	}

	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	private HttpClient() {
	}

	public void doRequest(String url, String param, Map<String, String> header, HttpCallback callback) {
		mExecutor.execute(new HttpTask(url, param, header, callback));
	}

	public void download(String url, HttpFileCallback callback) {
		mExecutor.execute(new HttpFileTask(url, callback));
	}

	/**
	 * ExecutorService.shutdown lets already queued tasks finish. The next getInstance then builds
	 * a fresh client and pool.
	 */
	public static void shundown() {
		instance.mExecutor.shutdown();
		instance = null;
	}
}
