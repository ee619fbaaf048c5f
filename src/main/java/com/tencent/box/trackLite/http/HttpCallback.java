/*
 * Callback for text replies: the body on success, or a code and message on failure.
 */
package com.tencent.box.trackLite.http;

public interface HttpCallback {
	void onSuccess(String response);

	void onFail(int code, String msg);
}
