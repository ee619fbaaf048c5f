/*
 * Holds one shared OkHttp client with 20-second connect, read and write timeouts and the progress
 * interceptor. It allows at most five concurrent requests per host.
 */
package com.tencent.icreate_network.download

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

internal object RequestClient {
    /**
     * buildClient runs while the object initializes, before the constants below. This works
     * because const values are inlined at compile time.
     */
    private var okHttpClient: OkHttpClient = buildClient()
    private const val MAX_REQUEST_PER = 5
    private const val READ_TIMEOUT = 20000
    private const val WRITE_TIMEOUT = 20000
    private const val CONNECT_TIMEOUT = 20000L

    val client: OkHttpClient
        get() = okHttpClient

    private fun buildClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(READ_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
            .writeTimeout(WRITE_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
        builder.addInterceptor(ProgressInterceptor())
        val tmpClient = builder.build()
        tmpClient.dispatcher().maxRequestsPerHost = MAX_REQUEST_PER
        return tmpClient
    }
}
