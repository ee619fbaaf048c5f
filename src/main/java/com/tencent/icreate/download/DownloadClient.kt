/*
 * Holds one shared OkHttp client for downloads, built once when the object is first used, with
 * 20-second connect, read and write timeouts and a ProgressInterceptor. The init block then caps
 * concurrent requests per host at five on that client's dispatcher, and getClient returns that
 * same instance.
 */
package com.tencent.icreate.download

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

object DownloadClient {
    private const val MAX_REQUEST_PER = 5
    private const val READ_TIMEOUT = 20000
    private const val WRITE_TIMEOUT = 20000
    private const val CONNECT_TIMEOUT: Long = 20000
    private var okHttpClient: OkHttpClient = buildClient()

    init {
        okHttpClient.dispatcher().maxRequestsPerHost = MAX_REQUEST_PER
    }

    private fun buildClient(): OkHttpClient {
        val clientBuilder = OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(READ_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
            .writeTimeout(WRITE_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
        clientBuilder.addInterceptor(ProgressInterceptor())
        return clientBuilder.build()
    }

    internal fun getClient(): OkHttpClient {
        return okHttpClient
    }

}
