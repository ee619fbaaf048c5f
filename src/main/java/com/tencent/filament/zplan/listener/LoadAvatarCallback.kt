/*
 * Implementations report a task id and receive the load's result code.
 */
package com.tencent.filament.zplan.listener

/** The native side's answer to an avatar load: 0 when its resources are ready. */
interface LoadAvatarCallback {
    fun getTaskId(): Int

    fun onResourcePrepare(result: Int)
}
