/*
 * A concurrent map keyed by exact interface class. Registering again replaces the earlier proxy,
 * and get returns null for a type with nothing registered.
 */
package com.tencent.filament.zplanservice.proxy.core

import java.util.concurrent.ConcurrentHashMap

/** The host's implementations of the proxy interfaces, registered by interface. */
object ProxyManager {
    private val proxies = ConcurrentHashMap<Class<*>, Any>()

    @JvmStatic
    fun <T : Any> register(type: Class<T>, proxy: T) {
        proxies[type] = proxy
    }

    @JvmStatic
    fun <T> get(type: Class<T>): T? = type.cast(proxies[type])
}
