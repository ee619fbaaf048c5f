/*
 * Reflection lookups that log failures and return null instead of throwing. getStaticField loads a
 * class by name and reads a field from it, and getCallbackMethod finds a method on a given class
 * by name and parameter types.
 */
package com.tencent.filament.zplanservice.util

import android.text.TextUtils
import android.util.Log
import java.lang.reflect.Method

object ReflectionUtil {
    private const val TAG = "ReflectionUtil"

    fun getStaticField(className: String, fieldName: String): Any? {
        // Null or empty names return null before any class loading is tried.
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(fieldName)) {
            return null
        }
        try {
            val clazz = Class.forName(className)
            // getField finds only public fields, inherited ones included.
            return clazz.getField(fieldName).get(clazz)
        } catch (e: NoSuchFieldException) {
            Log.w(TAG, "NoSuchFieldException: $e")
        } catch (e: IllegalAccessException) {
            Log.w(TAG, "IllegalAccessException: $e")
        } catch (e: ClassNotFoundException) {
            Log.w(TAG, "ClassNotFoundException: $e")
        } catch (e: SecurityException) {
            Log.w(TAG, "SecurityException: $e")
        }
        return null
    }

    fun getCallbackMethod(interfaceClass: Class<out Any>, methodName: String, vararg paramsTypes: Class<out Any>): Method? {
        var method: Method? = null
        try {
            // getDeclaredMethod sees methods of any visibility but only those declared on this
            // class itself, not inherited ones.
            method = interfaceClass.getDeclaredMethod(methodName, *paramsTypes)
        } catch (e: NoSuchMethodException) {
            Log.e(TAG, "getRemoteCallbackMethod :$methodName, paramsTypes:$paramsTypes NoSuchMethodException, $e")
        } catch (e: SecurityException) {
            Log.e(TAG, "getRemoteCallbackMethod :$methodName, paramsTypes:$paramsTypes SecurityException, $e")
        }
        return method
    }
}
