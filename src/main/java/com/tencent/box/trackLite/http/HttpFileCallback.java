/*
 * Callback for downloads: the reply bytes on success, or a code and message on failure.
 */
package com.tencent.box.trackLite.http;

public interface HttpFileCallback {
	void onSuccess(byte[] file);

	void onFail(int code, String msg);
}
