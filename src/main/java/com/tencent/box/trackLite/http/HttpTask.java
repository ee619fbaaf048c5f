/*
 * Sends one request on a worker thread and delivers the body or the failure to an optional
 * callback on the main thread. run encodes the parameter string as UTF-8 and calls doRequestSync.
 * That method wraps the URL, the content type and the task's header map in an anonymous
 * HttpBasicRequest, picks an HTTPS or HTTP connection by URL prefix, and copies the body, status
 * code and message into an HttpResponse. A private executeRequest overload passes the result to
 * the request's own response handler instead.
 */
package com.tencent.box.trackLite.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public class HttpTask implements Runnable {

	private final static boolean DEBUG = true;
	private final static String TAG = "HttpTask";

	private String mUrl;
	private String mParam;
	private Map<String, String> mHeader;
	private HttpCallback mCallback;
	private Handler mHandler;

	public HttpTask(String url, String param, Map<String, String> header, HttpCallback callback) {
		mUrl = url;
		mParam = param;
		mHeader = header;
		mCallback = callback;
		// The Handler is bound to the main looper here, so callbacks reach the main thread
		// whichever thread built the task.
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void run() {
		try {
			HttpResponse result = doRequestSync(mUrl, mParam);
			// Only an exact 200 counts as success; a 201 or 204 goes to onFail with its code and
			// message.
			if (result.code == 200) {
				onSuccess(result.response);
			} else {
				onFail(result.code, result.msg);
			}
		} catch (Throwable t) {
			// Exceptions from building or sending the request become code -1 with the message
			// "inner error".
			onFail(-1, "inner error");
			t.printStackTrace();
		}
	}

	private void onSuccess(final String result) {
		if (mCallback == null) {
			return;
		}
		// Posting returns at once, so an exception in the callback surfaces on the main thread and
		// never reaches run's catch.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallback.onSuccess(result);
			}
		});
	}

	private void onFail(final int result, final String msg) {
		if (mCallback == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallback.onFail(result, msg);
			}
		});
	}

	public HttpResponse doRequestSync(String url_) {
		return doRequestSync(url_, (byte[]) null, "application/x-www-form-urlencoded");
	}

	public HttpResponse doRequestSync(String url_, String data) {
		byte[] databyte = null;
		// A null string throws here and is caught, so the request is sent with no body, the same
		// as the one-argument overload.
		try {
			databyte = data.getBytes("UTF-8");
		} catch (Exception e) {
			databyte = null;
		}
		if (databyte == null) {
			return doRequestSync(url_, (byte[]) null, "application/x-www-form-urlencoded");
		} else {
			return doRequestSync(url_, databyte, "application/x-www-form-urlencoded");
		}
	}

	public HttpResponse doRequestSync(final String url_, final byte[] data_, String contenttype_) {

		// A null or empty content type falls back to form-urlencoded.
		if (TextUtils.isEmpty(contenttype_)) {
			contenttype_ = "application/x-www-form-urlencoded";
		}

		BaseConnection conn = getConnection(url_);
		final String contenttype = contenttype_;
		HttpBasicRequest request = new HttpBasicRequest() {

			public String getUrl() {
				return url_;
			}

			@Override
			public String getContentType() {
				return contenttype;
			}

			@Override
			public Map<String, String> getHeader() {
				// Headers come from the task field, not from a parameter, so every overload sends
				// the headers given to the constructor.
				return mHeader;
			}

			@Override
			public HttpResponseHandler getResponseHandler() {
				return null;
			}
		};

		// A null body leaves request.data as HttpBasicRequest initialises it.
		if (data_ != null) {
			request.data = data_;
		}

		String response = executeRequest(request, conn);

		HttpResponse ret = new HttpResponse();
		ret.response = response;
		ret.code = conn.getResponseCode();
		ret.msg = conn.getResponseMessage();

		if (DEBUG) {
			if (conn.getResponseCode() != 200) {
				Log.e(TAG, "Code:" + conn.getResponseCode() + ";Messag:" + conn.getResponseMessage());
			}
		}

		return ret;
	}

	private void executeRequest(final HttpBasicRequest request) {

		BaseConnection conn = getConnection(request.getUrl());
		String responseBody = executeRequest(request, conn);

		/* 调用ResponseHanlder处理结果 */
		if (conn.getResponseCode() == 200) {
			request.getResponseHandler().onResponse(conn.getResponseCode(), responseBody);
		} else if (TextUtils.isEmpty(responseBody)) {
			Log.e(TAG, request.getClass().getName());
			Log.e(TAG, "responseBody is null");
			if (TextUtils.isEmpty(conn.getResponseMessage())) {
				request.getResponseHandler().onResponse(conn.getResponseCode(), "");
			} else {
				request.getResponseHandler().onResponse(conn.getResponseCode(), conn.getResponseMessage());
			}
		} else {
			request.getResponseHandler().onResponse(conn.getResponseCode(), responseBody);
		}
	}

	private BaseConnection getConnection(String url) {
		// 根据 url 的类型来建立链接
		// Https
		if (url.startsWith("https:")) {
			return new HttpsConnection(url);
		}
		return new HttpConnection(url);
	}

	private String executeRequest(HttpBasicRequest request, BaseConnection conn) {

		String responseBody = null;
		String baseUrl = request.getUrl();

		if (DEBUG) {
			Log.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			Log.w(TAG, request.getClass().toString());
			Log.w(TAG, baseUrl);
			// Only header names are logged, not their values.
			if (request.getHeader() != null) {
				for (Map.Entry<String, String> header : request.getHeader().entrySet()) {
					Log.w(TAG, header.getKey());
				}
			}
			if (request.data != null) {
				Log.w(TAG, "data length: " + request.data.length);
			}
			Log.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		}

		long timestamp = System.currentTimeMillis();
		// The request time is in whole seconds: 12345678 ms becomes 12345.
		request.setRequestTime(timestamp / 1000);

		// getResponseCode and getResponseMessage are read after this call, so they reflect this
		// exchange.
		responseBody = conn.doRequest(request);
		if (DEBUG) {
			Log.w(TAG, request.getClass().toString());
			Log.w(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
			Log.w(TAG, String.valueOf(responseBody));
			Log.w(TAG, String.valueOf(conn.getResponseCode()));
			Log.w(TAG, String.valueOf(conn.getResponseMessage()));
			Log.w(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		}
		return responseBody;
	}

}
