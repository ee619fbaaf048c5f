package com.tencent.estv.http;

/** The live module's name for the shared http class of the same name. */
public interface HttpResponseHandler extends com.tencent.box.trackLite.http.HttpResponseHandler {
}
