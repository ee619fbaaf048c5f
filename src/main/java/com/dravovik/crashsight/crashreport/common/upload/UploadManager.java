/*
 * Posts one JSON request per call over HttpURLConnection and parses the reply. upload adds the
 * command and app id to the caller's body, writes it as UTF-8 and reads the whole reply. It
 * returns the reply only when the HTTP status is 200 and the JSON code field is 0; every other
 * outcome is logged and returned as null, so callers test only for null. The call blocks its
 * thread, so callers run it on the task thread or bound it with a timeout.
 */
package com.dravovik.crashsight.crashreport.common.upload;

import com.dravovik.crashsight.crashreport.common.info.ComInfoManager;
import com.dravovik.crashsight.crashreport.common.utils.ELog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends the module's requests to the crash server: a JSON body with the command and the app id. */
public class UploadManager {
    private static UploadManager instance;
    /** The server's URL: the setting crashsight.serverUrl until the game sets one. */
    private volatile String serverUrl = System.getProperty("crashsight.serverUrl");

    public static synchronized UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    public void setServerUrl(String url) {
        // The URL is read at each upload, so a new one applies from the next call on.
        serverUrl = url;
    }

    /**
     * Posts the command with the body's fields and waits for the reply, up to timeoutMs when
     * positive. The reply's JSON when the server took it (code 0), else null.
     */
    public JSONObject upload(String cmd, JSONObject body, int timeoutMs) {
        HttpURLConnection connection = null;
        try {
            ComInfoManager comInfo = ComInfoManager.getInstance();
            // The caller's body is changed in place. With no ComInfoManager, appId is put as null,
            // and JSONObject.put with a null value removes the key rather than storing it.
            body.put("cmd", cmd).put("appId", comInfo == null ? null : comInfo.getAppId());
            connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            // A zero or negative timeout leaves the connection's default timeouts in place.
            if (timeoutMs > 0) {
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
            }
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                ELog.warn("%s refused: %d", cmd, connection.getResponseCode());
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
            }
            JSONObject json = new JSONObject(reply.toString("UTF-8"));
            // A reply with no code field reads as -1 and is refused like any nonzero code.
            if (json.optInt("code", -1) != 0) {
                ELog.warn("%s refused: %s", cmd, json);
                return null;
            }
            return json;
        } catch (Exception e) {
            ELog.warn("%s to %s failed: %s", cmd, serverUrl, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
