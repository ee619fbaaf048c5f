/*
 * Registers an IInitInterface with RequestHelper that supplies the client description and auth
 * data the network library asks for. That object captures the context and uid given to init, so
 * later requests keep reporting those same values. Device model and OS version are read from Build
 * the first time they are needed and kept in the private fields.
 */
package com.tencent.mdnf_icreate.config

import android.content.Context
import android.os.Build
import com.tencent.icreate_network.IInitInterface
import com.tencent.icreate_network.RequestHelper
import com.tencent.icreate_network.entity.AuthEntity
import com.tencent.mdnf_icreate.utils.FakeDeviceUtils

object Network {
    private const val PACKAGE_NAME = "com.tencent.tmgp.dnf"
    private const val SOURCE = "mdnf"

    private var mode: String = ""
    private var osVer: String = ""

    fun init(context: Context, uid: String) {
        RequestHelper.init(object : IInitInterface {
            // Builds a new map on each call and returns a read-only copy of it.
            override fun clientInfo(): Map<String, Any> {
                return mutableMapOf<String, Any>().apply {
                    put("appId", SetupSDK.APP_ID)
                    put("appName", SOURCE)
                    put("appVer", "1.4.29")
                    put("sdkVer", "1.4.29")
                    put("appBuId", PACKAGE_NAME)
                    put("devId", "iCreate")
                    put("devMod", getMode())
                    put("source", SOURCE)
                    put("osName", "Android")
                    put("userId", uid)
                    put("osVer", getOSVer())
                }.toMap()
            }

            override fun authInfo(): AuthEntity {
                return AuthEntity(
                    SetupSDK.BIZ,
                    uid, SOURCE, 1,
                    deviceId = FakeDeviceUtils.obtainDeviceId(context)
                )
            }
        })
    }

    private fun getMode(): String {
        // An empty string means "not read yet", so if Build.MODEL were itself empty it would be
        // read again on every call.
        if (mode.isEmpty()) {
            mode = Build.MODEL
        }
        return mode
    }

    private fun getOSVer(): String {
        if (osVer.isEmpty()) {
            osVer = Build.VERSION.RELEASE.toString()
        }
        return osVer
    }
}
