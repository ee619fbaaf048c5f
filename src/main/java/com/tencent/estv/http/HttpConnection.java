/*
 * Plain-HTTP name for this package's connection; it adds nothing.
 */
package com.tencent.estv.http;

public class HttpConnection extends BaseConnection {
    public HttpConnection(String url) {
        super(url);
    }
}
