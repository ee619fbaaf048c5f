/*
 * Runs game event analysis through a JavaScript engine. singleAnalyse and mulEventAnalyse both go
 * through startAnalyse, which first initialises JSCore with a script file. It then calls a named
 * function in the highlightAnalyse module, passing the caller's non-null params followed by
 * extras. When the promise resolves, parseResult turns the first result entry from JSON into a
 * VideoScript list for onSuccess. Rejection, empty results and exceptions reach onError with a
 * negative code. JSCore is initialised again on every analysis call.
 */
package com.tencent.mdnf_icreate.event

import android.content.Context
import android.util.Log
import com.tencent.icreate.libjscore.JSCore
import com.tencent.icreate.libjscore.OnPromise
import com.tencent.icreate.render.ICreateKit
import com.tencent.mdnf_icreate.config.GlobalConfig
import com.tencent.mdnf_icreate.event.api.IEventAnalyse
import com.tencent.videocut.utils.GsonUtils
import java.io.File
import java.io.FileNotFoundException

object JsEventAnalyse : IEventAnalyse {

    private const val ERROR_UNKNOWN = -100
    private const val ERROR_NO_PRAMS = -101
    private const val ERROR_FILE_NOT_FOUND = -404
    private const val ERROR_ANALYSE_FAILED = -3
    private const val ERROR_NO_RESULT = -2
    private const val ERROR_ILLEGAL_EVENTS = -1

    private const val MODULE_NAME = "highlightAnalyse"
    private const val ANALYSE_FUN_NAME = "eventAnalyse"
    private const val MUL_ANALYSE_FUN_NAME = "multipleEventAnalyse"

    /**
     * The path is built once, when the object is first used. A script present here takes priority
     * over the bundled asset.
     */
    private val localEventAnalysePath = "${ICreateKit.templateResDir}/mdnfV1.js"

    override fun init(context: Context, fileName: String, libName: String) {
        JSCore.initJSCore(context = context, fileName = fileName, libName = libName)
    }

    override fun init(jsFilePath: String, libName: String) {
        JSCore.initJSCore(jsFilePath, libName)
    }

    override fun singleAnalyse(
        params: List<Any?>,
        extras: String,
        onError: (errorCode: Int, message: String) -> Unit,
        onSuccess: (List<VideoScript?>?) -> Unit
    ) {
        startAnalyse(params, extras, ANALYSE_FUN_NAME, onError, onSuccess)
    }

    /**
     * The callbacks come in the opposite order to singleAnalyse (onSuccess before onError), so
     * named arguments help avoid swapping them.
     */
    override fun mulEventAnalyse(
        params: List<Any?>,
        extras: String,
        onSuccess: (List<VideoScript?>?) -> Unit,
        onError: (errorCode: Int, message: String) -> Unit
    ) {
        startAnalyse(params, extras, MUL_ANALYSE_FUN_NAME, onError, onSuccess)
    }

    private fun startAnalyse(
        params: List<Any?>,
        extras: String,
        funcName: String,
        onError: (errorCode: Int, message: String) -> Unit,
        onSuccess: (List<VideoScript?>?) -> Unit
    ) {
        // This asset name is used only when no file exists at localEventAnalysePath. Debug builds
        // load mdnfV0.js and others load mdnfV1.js.
        val assetAnalyseJsPath = if (GlobalConfig.isDebug()) {
            "mdnfV0.js"
        } else {
            "mdnfV1.js"
        }

        val file = File(localEventAnalysePath)
        if (file.exists()) {
            init(localEventAnalysePath, "libMdnf")
        } else {
            init(context = ICreateKit.context, fileName = assetAnalyseJsPath, libName = "libMdnf")
        }

        try {
            //  增加 请求参数
            val mParams = params.filterNotNull().toMutableList()
            mParams.add(extras)

            JSCore.runJSPromise(MODULE_NAME, funcName, mParams, object : OnPromise {
                override fun onResolve(resultList: List<Any>) {
                    Log.d(funcName, "onResolve:$resultList")
                    parseResult(resultList, onError, onSuccess)
                }

                override fun onReject(resultList: List<Any>) {
                    Log.d(funcName, "onReject:$resultList")
                    onError.invoke(ERROR_ANALYSE_FAILED, "日志解析失败！")
                }
            })
        } catch (fe: FileNotFoundException) {
            onError.invoke(ERROR_FILE_NOT_FOUND, "日志文件不存在！")
        } catch (e: Exception) {
            onError.invoke(ERROR_UNKNOWN, e.toString())
        }
    }

    fun parseResult(
        resultList: List<Any>,
        onError: (errorCode: Int, message: String) -> Unit,
        onSuccess: (List<VideoScript?>?) -> Unit
    ) {
        // An empty resolve list counts as an error (ERROR_NO_RESULT, -2), not as success with no
        // scripts.
        if (resultList.isEmpty()) {
            onError.invoke(ERROR_NO_RESULT, "未获取到解析结果！")
            return
        }

        try {
            // Only the first resolved value is read, as the text of a JSON array of VideoScript
            // objects. Parse failures are reported as ERROR_UNKNOWN with the stack trace.
            val result = resultList.first().toString()
            val videoScriptList = GsonUtils.json2ObjList(result, VideoScript::class.java)
            onSuccess.invoke(videoScriptList)
        } catch (e: Exception) {
            onError.invoke(ERROR_UNKNOWN, "Parse analyse error:${e.stackTraceToString()}")
        }
    }
}
