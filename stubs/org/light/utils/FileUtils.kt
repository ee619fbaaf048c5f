// Stand-in for the light render engine's file helper (a renderer, not rebuilt).
package org.light.utils

import android.content.Context

object FileUtils {
    /** The asset's bytes; empty when it isn't there. */
    @JvmStatic
    fun loadAssetsByteArray(context: Context, name: String): ByteArray =
        try {
            context.assets.open(name).use { it.readBytes() }
        } catch (e: java.io.IOException) {
            ByteArray(0)
        }
}
