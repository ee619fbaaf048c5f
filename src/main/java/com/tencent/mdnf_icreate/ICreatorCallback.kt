/*
 * Process-wide singleton that forwards each callback to the listener set by init; with no listener
 * set, notifications are dropped and loginUserID returns null.
 */
package com.tencent.mdnf_icreate

object ICreatorCallback : IAICreateAppInterface {

    private var listener: IAICreateAppInterface? = null

    override fun onRecorderStateChanged(data: String) {
        listener?.onRecorderStateChanged(data)
    }

    override fun loginUserID(): String? {
        return listener?.loginUserID()
    }
    internal fun init(callbackListener: IAICreateAppInterface?) {
        listener = callbackListener
    }


}
