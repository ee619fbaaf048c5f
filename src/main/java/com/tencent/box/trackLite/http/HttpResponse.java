/*
 * Plain holder for a text reply together with its status code and message.
 */
package com.tencent.box.trackLite.http;

public class HttpResponse {
	public String response;
	public int code;
	public String msg;
}
