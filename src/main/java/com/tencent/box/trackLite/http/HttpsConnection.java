/*
 * HTTPS name for BaseConnection; the URL's scheme, not this class, selects TLS.
 */
package com.tencent.box.trackLite.http;

public class HttpsConnection extends BaseConnection {
	public HttpsConnection(String url) {
		super(url);
	}
}
