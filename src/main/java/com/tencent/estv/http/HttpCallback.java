package com.tencent.estv.http;

/** The live module's name for the shared http class of the same name. */
public interface HttpCallback extends com.tencent.box.trackLite.http.HttpCallback {
}
