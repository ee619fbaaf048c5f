/*
 * Receives a request's status code and reply body in one call.
 */
package com.tencent.box.trackLite.http;

public interface HttpResponseHandler {
	void onResponse(int code, String response);
}
