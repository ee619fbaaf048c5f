/*
 * Narrows getResponseHandler's return type to this package's handler and inherits everything else.
 */
package com.tencent.estv.http;

/** The live module's request; its handler is the module's own type. */
public abstract class HttpBasicRequest extends com.tencent.box.trackLite.http.HttpBasicRequest {
    @Override
    public abstract HttpResponseHandler getResponseHandler();
}
