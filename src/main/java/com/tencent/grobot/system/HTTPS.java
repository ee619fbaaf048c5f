/*
 * Runs HTTP GET, JSON POST and file downloads on the network thread from Threads and reports each
 * outcome to a Listener. Every call first stores its listener in the singleton's map under the
 * URL. The background task removes that entry when it finishes and calls the listener on the
 * network thread with an integer code and a string. Codes: 0 success, 302 for a 301 to 303
 * redirect, -101 malformed URL, -102 protocol error, -103 I/O error, -1 if another exception
 * escapes. A second request for the same URL before the first ends replaces the stored listener,
 * so only one callback happens.
 */
package com.tencent.grobot.system;

import android.text.TextUtils;

import com.tencent.up.nb.core.utils.TLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * https 请求助手
 */

public class HTTPS {

    private static final String TAG = "HTTPS";
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    /**
     * Holder delays creating the singleton until first use; Java class initialisation makes that
     * creation happen once across threads.
     */
    private static final class Holder {
        public static final HTTPS INSTANCE = new HTTPS();
    }

    /**
     * Maps a URL to the listener waiting on it; it is concurrent because callers add entries and
     * the network thread removes them.
     */
    private final ConcurrentHashMap<String, Listener> listeners = new ConcurrentHashMap<>();

    private HTTPS() {

    }

    public interface Listener {
        void onHttpResponse(int requestResult, String result);
    }

    /**
     * Returns false with no callback for a null or empty URL; true only means the request was
     * queued, not that it succeeded.
     */
    public static boolean get(String url, final Listener listener) {
        if (TextUtils.isEmpty(url)) {
            TLog.i(TAG, "url:" + url);
            return false;
        }
        Holder.INSTANCE.listeners.put(url, listener);

        sendUrlRequest(url, METHOD_GET, null);
        return true;
    }

    /**
     * jsonObject is read only later, on the network thread, through toString; a null object ends
     * the request with code -1.
     */
    public static boolean post(String url, JSONObject jsonObject, final Listener listener) {
        if (TextUtils.isEmpty(url)) {
            TLog.d(TAG, "url:" + url);
            return false;
        }
        Holder.INSTANCE.listeners.put(url, listener);

        sendUrlRequest(url, METHOD_POST, jsonObject);

        return true;
    }

    /**
     * Streams the body of urlStr into the file at path, overwriting any earlier content, and
     * passes the path rather than the content to the listener. An empty URL or path returns with
     * no callback.
     */
    public static void download(final String urlStr, final String path, final Listener listener) {
        if (TextUtils.isEmpty(urlStr) || TextUtils.isEmpty(path)) {
            TLog.i(TAG, "donwload error, url=" + urlStr + ", path=" + path);
            return;
        }
        Holder.INSTANCE.listeners.put(urlStr, listener);
        Threads.networkThread().post(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                FileOutputStream fileOutput = null;
                int requestResult = -1;

                try {
                    URL url = new URL(urlStr);
                    File file = new File(path);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(false);
                    connection.connect();

                    // create a new file output stream
                    fileOutput = new FileOutputStream(file);
                    // get the input stream
                    inputStream = connection.getInputStream();

                    // now write to the file using a byte buffer
                    int length;
                    // A failed transfer can leave an empty or partial file at path; only code 0
                    // means the whole body was written.
                    byte[] buff = new byte[1024];
                    while ((length = inputStream.read(buff)) > 0) {
                        fileOutput.write(buff, 0, length);
                    }
                    // Set only after the last write; an HTTP error status makes getInputStream
                    // throw, which gives -103.
                    requestResult = 0;
                } catch (MalformedURLException e) {
                    requestResult = -101;
                } catch (IOException e) {
                    requestResult = -103;
                } finally {
                    if (fileOutput != null) {
                        try {
                            fileOutput.close();
                        } catch (IOException e) {
                            TLog.d(TAG, "download, fileOutput close failed, ex=" + e);
                        }
                    }

                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            TLog.d(TAG, "download, inputStream close failed, ex=" + e);
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }

                    // The callback runs in finally, after the streams are closed, so every outcome
                    // reaches the listener, including code -1 when an unexpected runtime exception
                    // escapes.
                    if (Holder.INSTANCE.listeners.containsKey(urlStr)) {
                        Listener listener = Holder.INSTANCE.listeners.remove(urlStr);
                        if (listener != null) {
                            listener.onHttpResponse(requestResult, path);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shared worker for get and post; the result string is the body lines joined together, or the
     * redirect location for code 302.
     */
    private static void sendUrlRequest(final String urlStr, final String method, final JSONObject jsonObject) {
        Threads.networkThread().post(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                BufferedReader reader = null;
                int requestResult = -1;
                StringBuilder result = new StringBuilder();

                try {
                    URL url = new URL(urlStr);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod(method);
                    // Redirects are answered to the listener as 302 with their location.
                    urlConnection.setInstanceFollowRedirects(false);
                    // Connecting may take up to 10 s and each read may wait 5 s; a timeout
                    // surfaces as an IOException, giving code -103.
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(5000);

                    if (METHOD_POST.equals(method)) {
                        urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                        urlConnection.setRequestProperty("Accept", "application/json");
                        urlConnection.setDoOutput(true);
                        // The JSON text is sent as UTF-8 bytes, matching the declared content
                        // type.
                        String jsonInputString = jsonObject.toString();
                        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                        wr.write(jsonInputString.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                        wr.flush();
                    }
                    int responseCode = urlConnection.getResponseCode();
                    // HTTP_MOVED_PERM to HTTP_SEE_OTHER covers 301, 302 and 303; all are reported
                    // as 302 and the body is not read. A missing Location header appends the text
                    // "null".
                    if (responseCode >= HttpURLConnection.HTTP_MOVED_PERM &&
                            responseCode <= HttpURLConnection.HTTP_SEE_OTHER) {
                        requestResult = 302;
                        String location = urlConnection.getHeaderField("location");
                        result.append(location);
                    } else {
                        InputStream inputStream = urlConnection.getInputStream();
                        // readLine drops line breaks, so a multi-line body arrives as one joined
                        // line; the reader decodes with the platform default charset.
                        reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        requestResult = 0;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    requestResult = -101;
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    requestResult = -102;
                } catch (IOException e) {
                    e.printStackTrace();
                    requestResult = -103;
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }

                    // As in download, the callback comes after cleanup and goes only to the
                    // listener still registered under this URL; remove gives null if none is left.
                    if (Holder.INSTANCE.listeners.containsKey(urlStr)) {
                        Listener listener = Holder.INSTANCE.listeners.remove(urlStr);
                        if (listener != null) {
                            listener.onHttpResponse(requestResult, result.toString());
                        }
                    }
                }
            }
        });
    }
}
