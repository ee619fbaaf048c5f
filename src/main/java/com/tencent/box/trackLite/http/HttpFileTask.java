/*
 * Downloads a URL's body into memory on a worker thread and reports either the bytes or the status
 * code and message to an optional callback. run calls doRequestSync, which picks an HTTPS or HTTP
 * connection by URL prefix. The connection fills a byte wrapper, and its status is then copied
 * into an HttpFileResponse. Unlike HttpTask, this class calls the callback directly on the worker
 * thread.
 */
package com.tencent.box.trackLite.http;

import android.util.Log;

public class HttpFileTask implements Runnable {

	private final static boolean DEBUG = true;
	private final static String TAG = "HttpFileTask";

	private String mUrl;
	private HttpFileCallback mCallback;

	public HttpFileTask(String url, HttpFileCallback callback) {
		mUrl = url;
		mCallback = callback;
	}

	@Override
	public void run() {
		try {
			HttpFileResponse result = doRequestSync(mUrl);
			// Success follows the boolean returned by conn.download, not the status code.
			if (result.result) {
				onSuccess(result.file);
			} else {
				onFail(result.code, result.msg);
			}
		} catch (Throwable t) {
			// Any throwable, including one thrown by the callback's onSuccess, is reported here as
			// code -1.
			onFail(-1, "inner error");
			t.printStackTrace();
		}
	}

	private void onSuccess(final byte[] file) {
		if (mCallback == null) {
			return;
		}
		mCallback.onSuccess(file);
	}

	private void onFail(final int code, final String msg) {
		if (mCallback == null) {
			return;
		}
		mCallback.onFail(code, msg);
	}

	public HttpFileResponse doRequestSync(String url_) {
		BaseConnection conn = getConnection(url_);
		ByteArrayWrap response = new ByteArrayWrap();
		boolean result = executeRequest(url_, response, conn);

		HttpFileResponse ret = new HttpFileResponse();
		ret.file = response.data;
		ret.result = result;
		// The code and message are read only after download has returned, so they describe the
		// completed exchange.
		ret.code = conn.getResponseCode();
		ret.msg = conn.getResponseMessage();

		if (DEBUG) {
			if (conn.getResponseCode() != 200) {
				Log.e(TAG, "Code:" + conn.getResponseCode() + ";Messag:" + conn.getResponseMessage());
			}
		}
		return ret;
	}

	private BaseConnection getConnection(String url) {
		// 根据 url 的类型来建立链接
		// Https
		if (url.startsWith("https:")) {
			return new HttpsConnection(url);
		}
		return new HttpConnection(url);
	}

	private boolean executeRequest(String url, ByteArrayWrap response, BaseConnection conn) {
		boolean result = false;
		if (DEBUG) {
			Log.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			Log.w(TAG, "File url:" + url);
			Log.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		}
		result = conn.download(response);
		if (DEBUG) {
			Log.w(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
			Log.w(TAG, "Result:" + result);
			Log.w(TAG, "Code:" + conn.getResponseCode());
			Log.w(TAG, "Message:" + conn.getResponseMessage());
			Log.w(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		}
		return result;
	}

}
