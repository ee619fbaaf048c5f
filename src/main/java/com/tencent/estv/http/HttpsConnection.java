/*
 * HTTPS name for this package's connection; the URL's scheme selects TLS.
 */
package com.tencent.estv.http;

public class HttpsConnection extends BaseConnection {
    public HttpsConnection(String url) {
        super(url);
    }
}
