// Stand-in for the short-video app's sign-in SDK (a sign-in service, not rebuilt): the app is not
// here, so a sign-in is cancelled, unless a test's own call to answerNextWith gives the next one a code.
package com.kuaishou.signin

import android.app.Activity
import android.app.Application

object KsSignIn {
    interface Callback {
        fun onSuccess(code: String)
        fun onFailed(state: String?, errCode: Int, errMsg: String?)
        fun onCancel()
    }

    var application: Application? = null
        private set
    private var nextCode: String? = null

    fun init(application: Application) {
        this.application = application
    }

    fun login(activity: Activity, scope: String, state: String, callback: Callback) {
        val code = nextCode
        nextCode = null
        if (code == null) callback.onCancel() else callback.onSuccess(code)
    }

    /** For a test's own call only: the next sign-in succeeds with this code. */
    fun answerNextWith(code: String) {
        nextCode = code
    }
}
