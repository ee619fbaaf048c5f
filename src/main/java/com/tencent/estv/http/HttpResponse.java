package com.tencent.estv.http;

/** The live module's name for the shared http class of the same name. */
public class HttpResponse extends com.tencent.box.trackLite.http.HttpResponse {
}
