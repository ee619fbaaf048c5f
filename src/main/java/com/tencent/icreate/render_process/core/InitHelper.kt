/*
 * Runs a one-time setup of the rendering kit and registration of the light SDK, and reports the
 * outcome through a listener. A process-wide flag records success, so later calls report success
 * at once without repeating the work, and callers can query that flag.
 */
package com.tencent.icreate.render_process.core

import android.content.Context
import android.util.Log
import com.tencent.icreate.render.ICreateKit
import com.tencent.icreate.render_register.ICreateRegister
import com.tencent.icreate.render_register.entity.Licence
import com.tencent.icreate.render_register.lightsdk.LightRegConfig

object InitHelper {

    private const val TAG = "SDKInitHelper"
    /**
     * Set only when registration's finish callback reports true, so a failed or thrown attempt
     * leaves it false and the next call tries again.
     */
    private var hasInit = false

    fun initSDK(context: Context,
                licence: Licence,
                listener: InitListener) {
        try {
            realInit(context, licence, listener)
        } catch (e: Exception) {
            Log.e(TAG, "initSDK error:" + e.message)
        }
    }

    private fun realInit(context: Context, licence: Licence, listener: InitListener) {
        if (hasInit) {
            Log.d(TAG, "SDKInitHelper has init.")
            listener.onSuccess()
            return
        }
        ICreateKit.init(context)
        val config = LightRegConfig.Builder(context)
            .setLicence(licence)
            .setShowPanel(false)
            .build()
        // The first lambda receives download failures, and the second receives whether the native
        // libraries loaded.
        ICreateRegister.register(context, config, {
            listener.onFailed("light sdk check on failure, e:" + it)
        }, {
            if (it) {
                hasInit = true
                listener.onSuccess()
            } else {
                listener.onFailed("light sdk load failed.")
            }
        })
    }

    fun isInit(): Boolean {
        return hasInit
    }

    interface InitListener {
        fun onSuccess()
        fun onFailed(msg: String)
    }

}
