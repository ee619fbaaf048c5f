/*
 * Sends every API request as a signed JSON POST through the shared OkHttp client and reports back
 * on the main thread. init must run first; until it does, each post fails with -1. The internal
 * post builds the body, the timestamp, the signature, the query and the URL in that order,
 * enqueues the call, and parses the reply into an envelope plus its data field.
 */
package com.tencent.icreate_network

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.tencent.icreate_network.download.RequestClient
import com.tencent.icreate_network.entity.CommonData
import com.tencent.icreate_network.utils.HashUtils
import com.tencent.icreate_network.utils.ParmaHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.Type

/**
 * Signed POSTs to the API: the body is the JSON of the params and the client fields; the query has
 * the user's fields, the time and a signature over them and the body's MD5, plus any additional
 * params. The base URL is the setting icreate.api.base and the signing token icreate.api.token.
 */
object RequestHelper {
    /**
     * Set by init and read fresh on every post.
     */
    private var initInterface: IInitInterface? = null
    private val gson = Gson()
    /**
     * Every listener call goes through this handler, so it lands on the main thread whatever
     * thread posts it.
     */
    private val main = Handler(Looper.getMainLooper())

    fun init(initInterface: IInitInterface) {
        this.initInterface = initInterface
    }

    /**
     * The anonymous TypeToken subclass keeps T's generic arguments, so post<List<Foo>> parses data
     * as a list of Foo rather than a list of maps.
     */
    inline fun <reified T> post(
        path: String,
        paramMap: Map<String, Any?>,
        additionalParams: Map<String, Any?>? = null,
        requestListener: OnRequestListener<T>
    ) = post(path, paramMap, additionalParams, object : TypeToken<T>() {}.type, requestListener)

    @PublishedApi
    internal fun <T> post(path: String, paramMap: Map<String, Any?>, additionalParams: Map<String, Any?>?, type: Type, listener: OnRequestListener<T>) {
        val init = initInterface
        if (init == null) {
            main.post { listener.onFailure(-1, "request layer not initialised") }
            return
        }
        // When a key is in both maps, the client value wins, as the right-hand side of + does.
        val body = gson.toJson(paramMap + init.clientInfo())
        // Seconds, not milliseconds: 12345678 ms gives 12345.
        val t = System.currentTimeMillis() / 1000
        val auth = init.authInfo()
        // The body's MD5 is part of the signature, so the body must not change after this line.
        val sign = auth.encrypt(System.getProperty("icreate.api.token", ""), t, HashUtils.md5(body))
        // Null additional params are dropped, and when a key is shared, the additional value
        // replaces the auth one.
        val query = auth.createParams(t, sign) + (additionalParams ?: emptyMap()).filterValues { it != null }.mapValues { it.value!! }
        val url = ParmaHelper.appendParams(System.getProperty("icreate.api.base", "") + path, query)
        val request = Request.Builder().url(url).post(RequestBody.create(MediaType.parse("application/json"), body)).build()
        RequestClient.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { listener.onFailure(-1, e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                // Reading the body can fail partway through; that failure is reported as -1, like
                // a network failure.
                val text = try {
                    response.body()?.string()
                } catch (e: IOException) {
                    main.post { listener.onFailure(-1, e.message) }
                    return
                }
                // A non-2xx status or a missing body reports the status code, together with the
                // body text or else the status message.
                if (!response.isSuccessful || text == null) {
                    main.post { listener.onFailure(response.code(), text ?: response.message()) }
                    return
                }
                try {
                    val json = JsonParser.parseString(text).asJsonObject
                    val common = gson.fromJson(json, CommonData::class.java)
                    // A missing data field gives null data, but the call still succeeds with the
                    // envelope.
                    val data: T? = json.get("data")?.let { gson.fromJson<T>(it, type) }
                    main.post { listener.onSuccess(common, data) }
                } catch (e: RuntimeException) {
                    main.post { listener.onFailure(response.code(), "bad reply: ${e.message}") }
                }
            }
        })
    }
}
