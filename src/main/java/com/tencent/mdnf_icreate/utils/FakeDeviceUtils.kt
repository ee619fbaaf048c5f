/*
 * Returns a random UUID that is created on the first call and saved in private SharedPreferences,
 * so later calls get the same id; a stored empty string counts as missing.
 */
package com.tencent.mdnf_icreate.utils

import android.content.Context
import java.util.UUID

object FakeDeviceUtils {
    private const val DEVICE_ID = "fake_device_id"
    private const val FAKE_DATA = "icreate_fake_data"

    fun obtainDeviceId(context: Context): String {
        val sp = context.getSharedPreferences(FAKE_DATA, Context.MODE_PRIVATE)
        val id = sp.getString(DEVICE_ID, "")
        return if (id.isNullOrEmpty()) {
            val idTemp = UUID.randomUUID().toString()
            sp.edit().putString(DEVICE_ID, idTemp).apply()
            idTemp
        } else {
            id
        }
    }
}
