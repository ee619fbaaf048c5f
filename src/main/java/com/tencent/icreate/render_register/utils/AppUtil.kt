/*
 * Answers device and runtime questions: whether arm64 code can run, and whether the OS brand
 * reports Harmony. The checks use android.os.Process, the Build ABI lists and reflection, and
 * reflection failures are logged and turned into false rather than thrown.
 */
package com.tencent.icreate.render_register.utils

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import java.lang.reflect.InvocationTargetException
import java.util.Locale

object AppUtil {
  private const val TAG = "AppUtil"

  fun isEnableArm64(context: Context?): Boolean {
    // True only for a non-null context in a 64-bit process on a CPU that lists arm64-v8a among its
    // 64-bit ABIs.
    return if (context != null) is64BitProcess(context) && isCpuHasArm64() else false
  }

  fun is64BitProcess(context: Context): Boolean {
    return android.os.Process.is64Bit()
  }

  private fun isART64(context: Context): Boolean {
    var isART64 = false
    try {
      val classLoader = context.classLoader
      val findLibraryMethod = ClassLoader::class.java.getDeclaredMethod(
        "findLibrary",
        String::class.java,
      )
      // Calls ClassLoader.findLibrary("art") by reflection; a returned path containing "lib64"
      // counts as 64-bit, and a null path gives false.
      val libraryPath = findLibraryMethod.invoke(classLoader,"art")

      isART64 = libraryPath?.let { (it as String).contains("lib64") } ?: false
    } catch (e: NoSuchMethodException) {
      Log.e(TAG, e.toString())
    } catch (e: IllegalAccessException) {
      Log.e(TAG, e.toString())
    } catch (e: InvocationTargetException) {
      Log.e(TAG, e.toString())
    } catch (e: IllegalArgumentException) {
      Log.e(TAG, e.toString())
    }
    return isART64
  }

  @Throws(IllegalAccessException::class, InvocationTargetException::class)
  fun isHarmonyOS(): Boolean {
    try {
      val buildExClass = Class.forName("com.huawei.system.BuildEx")
      val osBrand = buildExClass.getDeclaredMethod("getOsBrand")
      osBrand.isAccessible = true
      val loader = buildExClass.classLoader
      // 仅信任由引导类加载器加载的系统类
      if (loader != null && loader.parent == null) {
        return osBrand.invoke(buildExClass)?.let {
          // Locale.ENGLISH keeps the lowercasing independent of the device locale before the
          // "harmony" substring check.
          it.toString().lowercase(Locale.ENGLISH).contains("harmony")
        } ?: false
      }
    } catch (e: ClassNotFoundException) {
      Log.e(TAG, e.toString())
    } catch (e: NoSuchMethodException) {
      Log.e(TAG, e.toString())
    }
    return false
  }

  fun isCpuHasArm64(): Boolean {
    // An empty list, as on 32-bit-only devices, returns false.
    for (cpubits in Build.SUPPORTED_64_BIT_ABIS) {
      Log.i(TAG, "cpubits : $cpubits")
      if (TextUtils.equals(cpubits, "arm64-v8a")) {
        return true
      }
    }
    return false
  }
}
