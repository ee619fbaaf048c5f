/*
 * Opens a new HttpURLConnection to the fixed URL on each call. doRequest sends the headers and an
 * optional POST body, then returns the reply as UTF-8 text. download stores the raw bytes in a
 * holder. Both go through read, which records the status code and message in fields that the
 * getters return afterwards. A caught exception overwrites the message with the exception's text
 * and leaves the code from the last read that got that far.
 */
package com.tencent.box.trackLite.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** All HttpURLConnection work: a request or a download, keeping the reply's code and message. */
public class BaseConnection {
	private final String url;
	/**
	 * This stays -1 until read has obtained a status, for example when connecting fails on the
	 * first call.
	 */
	private int responseCode = -1;
	private String responseMessage = "";

	public BaseConnection(String url) {
		this.url = url;
	}

	/** The reply's body, or null on failure. */
	public String doRequest(HttpBasicRequest request) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten-second connect and read limits; a timeout is caught and gives null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (request.getHeader() != null) {
				for (Map.Entry<String, String> header : request.getHeader().entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// A non-null data array turns the request into a POST with the request's content type;
			// otherwise the default GET is sent.
			if (request.data != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", request.getContentType());
				try (OutputStream out = conn.getOutputStream()) {
					out.write(request.data);
				}
			}
			byte[] body = read(conn);
			// Error replies are returned as text too, so a 404 page is not null; check
			// getResponseCode.
			return body == null ? null : new String(body, "UTF-8");
		} catch (Exception e) {
			responseMessage = String.valueOf(e);
			return null;
		}
	}

	/** Fills response with the body of a 200 reply. */
	public boolean download(ByteArrayWrap response) {
		try {
			// Unlike doRequest, this sets no timeouts or headers.
			response.data = read((HttpURLConnection) new URL(url).openConnection());
			// A 200 reply with an empty body still succeeds with a zero-length array; a 404 body
			// may be stored, but the call returns false.
			return responseCode == 200 && response.data != null;
		} catch (Exception e) {
			responseMessage = String.valueOf(e);
			return false;
		}
	}

	private byte[] read(HttpURLConnection conn) throws Exception {
		responseCode = conn.getResponseCode();
		responseMessage = String.valueOf(conn.getResponseMessage());
		// Codes of 400 and above read getErrorStream, which can be null, and then the body is
		// null.
		InputStream in = responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
		if (in == null) return null;
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Copies in 8 KB chunks until read stops returning bytes.
			for (int n; (n = stream.read(buf)) > 0; ) out.write(buf, 0, n);
			return out.toByteArray();
		}
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}
}
