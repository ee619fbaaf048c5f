/*
 * Answers device questions: whether the process runs 64-bit code, whether arm64 code can be used,
 * and whether the OS brand reports Harmony. isEnableArm64 combines the process check with a CPU
 * check from the render register. isHarmonyOS reads a brand string by reflection, and a missing
 * class or method gives false.
 */
package com.tencent.videocut.utils

import android.content.Context
import android.os.Process
import com.tencent.screenrecorder.utils.Logger
import java.lang.reflect.InvocationTargetException
import java.util.Locale

@Suppress("InstanceOfCheckForException")
object AppUtil {

    private const val TAG = "AppUtil"

    /**
     * False for a null context; otherwise both a 64-bit process and the render register reporting an arm64
     * CPU are required.
     */
    fun isEnableArm64(context: Context?): Boolean {
        return context != null
                && is64BitProcess(context)
                && com.tencent.icreate.render_register.utils.AppUtil.isCpuHasArm64()
    }

    fun is64BitProcess(context: Context): Boolean {
        return Process.is64Bit()
    }

    private fun isART64(context: Context): Boolean {
        try {
            val classloader = context.classLoader
            // Asks the context's class loader, by reflection, for the path of the art library; a
            // path containing lib64 counts as a 64-bit runtime, and a null path gives false.
            val artStr = ClassLoader::class.java.getDeclaredMethod("findLibrary", String::class.java).invoke(classloader, "art")
            return artStr?.let { (it as String).contains("lib64") } ?: run {
                false
            }
        } catch (e: NoSuchMethodException) {
            // Each of these reflection failures is only logged, then control falls through to the
            // final return false.
            Logger.e(TAG, e.toString())
        } catch (e: IllegalAccessException) {
            Logger.e(TAG, e.toString())
        } catch (e: InvocationTargetException) {
            Logger.e(TAG, e.toString())
        } catch (e: IllegalArgumentException) {
            Logger.e(TAG, e.toString())
        }
        return false
    }

    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun isHarmonyOS(): Boolean {
        try {
            val buildExClass = Class.forName("com.huawei.system.BuildEx")
            val getOsBrand = buildExClass.getDeclaredMethod("getOsBrand")
            getOsBrand.isAccessible = true

            // The brand is read only when BuildEx's class loader exists and has no parent; any
            // other loader gives false without calling getOsBrand.
            return if (buildExClass.classLoader != null && buildExClass.classLoader!!.parent == null) {
                // A null brand becomes an empty string and so never matches.
                val osBrand = getOsBrand.invoke(buildExClass) ?: ""
                // Lowercasing with Locale.ENGLISH keeps the match case-insensitive whatever the
                // device locale is.
                osBrand.toString().lowercase(Locale.ENGLISH).contains("harmony")
            } else {
                false
            }

        } catch (e: ClassNotFoundException) {
            // Only a missing class or method is caught here; access and invocation errors
            // propagate to the caller, as the @Throws annotation declares.
            Logger.e(TAG, e.toString())
        } catch (e: NoSuchMethodException) {
            Logger.e(TAG, e.toString())
        }
        return false
    }
}
