/*
 * Reads named toggles as Boolean, String, JSON text or Int; only intValue takes a default.
 */
package com.tencent.filament.zplanservice.proxy.api

interface IFilamentToggleProxy {

    fun boolValue(toggleName: String): Boolean

    fun stringValue(toggleName: String): String

    fun jsonValue(toggleName: String): String

    fun intValue(toggleName: String, default: Int): Int

}
