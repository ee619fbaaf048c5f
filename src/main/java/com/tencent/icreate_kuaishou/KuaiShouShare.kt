/*
 * Starts the SDK once with the application. After that, each sign-in is one SDK call whose
 * callback is relayed, method for method, to a KSLoginListener.
 */
package com.tencent.icreate_kuaishou

import android.app.Activity
import android.app.Application
import com.kuaishou.signin.KsSignIn

/** Sign-in with the short-video app, through its SDK. */
object KuaiShouShare {
    fun init(application: Application) {
        KsSignIn.init(application)
    }

    /** Asks for the permissions (joined by ','), with the state echoed back. */
    fun kuaiShouLogin(activity: Activity, state: String, permissions: List<String>?, listener: KSLoginListener) {
        // A permission list ["a", "b"] is sent as "a,b".
        KsSignIn.login(activity, permissions?.joinToString(",") ?: "", state, object : KsSignIn.Callback {
            override fun onSuccess(code: String) = listener.onSuccess(code)
            override fun onFailed(state: String?, errCode: Int, errMsg: String?) = listener.onFailed(state, errCode, errMsg)
            override fun onCancel() = listener.onCancel()
        })
    }
}
