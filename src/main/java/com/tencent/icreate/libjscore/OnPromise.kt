/*
 * Receives a JS promise's outcome as converted argument lists.
 */
package com.tencent.icreate.libjscore

/**
 * Promise 监听器
 */
interface OnPromise {
    fun onResolve(resultList: List<Any>)
    fun onReject(resultList: List<Any>)
}
