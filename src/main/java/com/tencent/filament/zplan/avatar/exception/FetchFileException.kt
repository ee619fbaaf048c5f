/*
 * Carries a Type, a numeric code, and the url alongside the message; the enum names the two ways a
 * fetched file is rejected.
 */
package com.tencent.filament.zplan.avatar.exception

/** A resource that was fetched but can't be used. */
class FetchFileException(val type: Type, val code: Int, message: String, val url: String) : Exception(message) {
    enum class Type {
        FILE_IS_BROKEN,
        FILE_IS_EMPTY
    }
}
