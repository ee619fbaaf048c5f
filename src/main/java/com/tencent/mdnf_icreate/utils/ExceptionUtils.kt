/*
 * Reports errors by showing a toast and logging under MdnfICreateException; the Int overloads
 * convert the code to text first.
 */
package com.tencent.mdnf_icreate.utils

import android.content.Context

object ExceptionUtils {
    const val TAG = "MdnfICreateException"

    /**
     * 将异常场景Toast
     */
    fun exception(activity: Context, errorCode: Int) {
        exception(activity, errorCode.toString())
    }

    /**
     * 将异常场景Toast
     */
    fun exception(context: Context, msg: String?) {
        ToastUtils.show(context, msg.toString())
        Logger.e(TAG, "msg:$msg")
    }

    /**
     * 将错误码Toast
     */
    fun exceptionExit(context: Context, errorCode: Int) {
        // The public version prefixes the code with a fixed message before handing off to the
        // private String overload.
        ExceptionUtils.exceptionExit(context, "发生错误，errorCode："+errorCode.toString())
    }

    /**
     * 将错误信息Toast
     */
    private fun exceptionExit(context: Context, msg: String?) {
        ToastUtils.show(context, msg.toString())
        Logger.e(TAG, "msg:$msg")
    }
}
