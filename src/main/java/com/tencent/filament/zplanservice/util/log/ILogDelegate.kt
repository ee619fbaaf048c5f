/*
 * Contract for emitting a tagged message, with an optional throwable, at one of five severity
 * levels.
 */
package com.tencent.filament.zplanservice.util.log

interface ILogDelegate {
    enum class Level {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR
    }

    fun printLog(
            logLevel: Level,
            tag: String,
            msg: String,
            tr: Throwable?
    )
}
