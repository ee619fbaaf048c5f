/*
 * Builds a GET report URL by appending the params to the base URL from the system property
 * box.attaUrl, sorted by key and URL-encoded; the headers are always empty.
 */
package com.tencent.box.trackLite.http.request;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** A report: the fields as the query of the report URL (setting box.attaUrl); no body. */
public class AttaRequest {
    private final Map<String, String> params;

    public AttaRequest(Map<String, String> params) {
        this.params = params;
    }

    public String getRequestUrl() {
        StringBuilder url = new StringBuilder(System.getProperty("box.attaUrl", ""));
        // Uses '&' when the base already has a query. For example, base "h/r?v=1" with {b=2, a="x
        // y"} gives "h/r?v=1&a=x+y&b=2".
        char sep = url.indexOf("?") < 0 ? '?' : '&';
        try {
            // The TreeMap copy fixes the key order, and a null key makes it throw.
            for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
                // A null value is sent as "a=".
                String value = e.getValue() == null ? "" : e.getValue();
                url.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
                sep = '&';
            }
        } catch (java.io.UnsupportedEncodingException impossible) {
            // UTF-8 is always supported, so this branch does not run.
            throw new IllegalStateException(impossible);
        }
        return url.toString();
    }

    public Map<String, String> getHeader() {
        return new HashMap<>();
    }
}
