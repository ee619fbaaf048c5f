/*
 * Plain-HTTP name for BaseConnection; it adds nothing.
 */
package com.tencent.box.trackLite.http;

public class HttpConnection extends BaseConnection {
	public HttpConnection(String url) {
		super(url);
	}
}
