/*
 * Declares an analyser that is initialised from a context file or a script path plus a library
 * name, then analyses and reports through callbacks.
 */
package com.tencent.mdnf_icreate.event.api

import android.content.Context
import com.tencent.mdnf_icreate.event.VideoScript

interface IEventAnalyse {

    fun init(context: Context, fileName: String,libName:String)

    fun init(jsFilePath : String,libName : String)

    fun singleAnalyse(params : List<Any?>,extras: String,onError: (errorCode : Int, errorMsg : String) -> Unit, onSuccess : (taskResult : List<VideoScript?>?)->Unit)
    /**
     * Callbacks come success-then-error here, the reverse of singleAnalyse.
     */
    fun mulEventAnalyse(params : List<Any?>,extras: String,onSuccess : (taskResult : List<VideoScript?>?)->Unit, onError: (errorCode : Int, errorMsg : String) -> Unit)
}
