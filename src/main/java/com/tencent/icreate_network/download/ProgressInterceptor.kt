/*
 * Replaces each response body with a DownloadResponseBody that carries the request's tag. As the
 * caller reads the body, progress goes to the handler registered for that tag.
 */
package com.tencent.icreate_network.download

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 服务端数据拦截转换
 **/
class ProgressInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        return originalResponse.newBuilder()
            //处理响应体
            .body(
                DownloadResponseBody(
                    originalResponse.body()!!,
                    chain.request().tag()
                )
            )
            .build()
    }
}
