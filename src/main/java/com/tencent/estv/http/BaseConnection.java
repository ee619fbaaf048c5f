/*
 * The same connection under this package's name; all request and download behaviour is inherited.
 */
package com.tencent.estv.http;

/** The live module's connection: the shared one's. */
public class BaseConnection extends com.tencent.box.trackLite.http.BaseConnection {
    public BaseConnection(String url) {
        super(url);
    }
}
