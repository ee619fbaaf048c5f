/*
 * Base request: when data is non-null the connection POSTs it, and subclasses supply the content
 * type, headers and handler.
 */
package com.tencent.box.trackLite.http;

import java.util.Map;

/** A request: POSTed when it has data, else a GET. */
public abstract class HttpBasicRequest {
	public byte[] data = null;
	private long requestTime;

	/**
	 * This base class returns null.
	 */
	public String getUrl() {
		return null;
	}

	public abstract String getContentType();

	public abstract Map<String, String> getHeader();

	public abstract HttpResponseHandler getResponseHandler();

	public void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}
}
