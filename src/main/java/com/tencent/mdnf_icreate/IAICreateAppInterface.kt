/*
 * Host-app callbacks: recorder state change notifications and the logged-in user ID.
 */
package com.tencent.mdnf_icreate

interface IAICreateAppInterface {
    fun onRecorderStateChanged(data: String)
    fun loginUserID():String?


}
