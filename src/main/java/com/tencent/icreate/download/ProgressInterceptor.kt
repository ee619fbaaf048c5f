/*
 * Replaces each response body with a DownloadResponseBody carrying the request's tag, so reading
 * the body reports progress to that tag's handler.
 */
package com.tencent.icreate.download

import okhttp3.Interceptor
import okhttp3.Response

internal class ProgressInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        return originalResponse.newBuilder()
            .body(DownloadResponseBody(originalResponse.body()!!, chain.request().tag()))
            .build()
    }
}
