/*
 * Both hooks default to doing nothing, so implementers override only what they need.
 */
package com.tencent.filament.zplan.scene.xwconnect.handler

/** A handler that lives with a mini-home connection. */
interface IMiniHomeConnectBaseHandler {
    fun onCreate() {}

    fun onDestroy() {}
}
