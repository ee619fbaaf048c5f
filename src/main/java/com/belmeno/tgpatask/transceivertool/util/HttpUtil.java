/*
 * Wraps HttpURLConnection for GET, JSON POST and file PUT. Every request goes through open, which
 * applies the current timeouts, and GET and POST share read, which accepts only status 200.
 * Failures are logged and turned into null, or 0 for putFile, rather than thrown.
 */
package com.belmeno.tgpatask.transceivertool.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Plain HTTP(S) calls with the timeouts set (ms). */
public class HttpUtil {
    /**
     * Both timeouts default to 5000 ms; the setters affect only connections opened afterwards,
     * since open reads the values at that point.
     */
    private int mConnectTimeout = 5000;
    private int mReadTimeout = 5000;

    public void setmConnectTimeout(int timeout) {
        mConnectTimeout = timeout;
    }

    public void setmReadTimeout(int timeout) {
        mReadTimeout = timeout;
    }

    private HttpURLConnection open(String url, String method) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(mConnectTimeout);
        conn.setReadTimeout(mReadTimeout);
        conn.setRequestMethod(method);
        return conn;
    }

    /** The body of a 200 reply, else null. */
    public String get(String url) {
        try {
            return read(open(url, "GET"));
        } catch (Exception e) {
            LogUtil.e("TGPATask", "get " + url + " " + e);
            return null;
        }
    }

    /** Posts the JSON; the body of a 200 reply, else null. */
    public String post(String url, String json) {
        try {
            HttpURLConnection conn = open(url, "POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the output stream finishes the body before read asks for the status code.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            return read(conn);
        } catch (Exception e) {
            LogUtil.e("TGPATask", "post " + url + " " + e);
            return null;
        }
    }

    /** PUTs the file with the Authorization header; the reply's status, 0 if none came. */
    public int putFile(String url, String authorization, String path) {
        try {
            HttpURLConnection conn = open(url, "PUT");
            conn.setDoOutput(true);
            conn.setRequestProperty("Authorization", authorization);
            try (InputStream in = new FileInputStream(path); OutputStream out = conn.getOutputStream()) {
                FileUtil.copy(in, out);
            }
            // Any status is returned as is, e.g. 403, so the caller decides what counts as
            // success.
            return conn.getResponseCode();
        } catch (Exception e) {
            LogUtil.e("TGPATask", "put " + url + " " + e);
            return 0;
        }
    }

    private static String read(HttpURLConnection conn) throws Exception {
        // Only 200 counts, so a 201 or 204 reply yields null, the same as a failed call.
        if (conn.getResponseCode() != 200) return null;
        try (InputStream in = conn.getInputStream()) {
            return FileUtil.read(in);
        }
    }
}
