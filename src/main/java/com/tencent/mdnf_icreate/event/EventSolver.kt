/*
 * Analyses recorded game videos with their event data and reports whether enough usable results
 * exist for a creation request. Single analysis passes one video path and event string to
 * JsEventAnalyse and hands the result to DatabaseSolver.checkSingleScript. Multi analysis
 * serializes every video and event pair into one JSON array and passes it as a single argument.
 * checkMomentsResult answers the caller's identifier through CallbackPayload with "true" or
 * "false". For a single video it uses the script stored by rememberLastVideoScript; for multiple
 * videos it counts the valid database records that createMulParams returns.
 */
package com.tencent.mdnf_icreate.event

import android.util.Log
import com.tencent.mdnf_icreate.event.api.IEventSolver
import com.tencent.mdnf_icreate.highlight.CreationRequest
import com.tencent.mdnf_icreate.highlight.toCreationRequest
import com.tencent.mdnf_icreate.unity.CallbackPayload
import com.tencent.mdnf_icreate.utils.DataUtils
import com.tencent.videocut.utils.GsonUtils
import java.io.File

object EventSolver : IEventSolver {
    const val TAG = "ICreateEventSolver"

    /**
     * Both files must exist on disk; createMulParams combines this with the JSON check and drops
     * the record if either test fails.
     */
    private val isVideoEventFileOk = { video: String, event: String ->
        //判断两路文件存在
        File(video).exists() && File(event).exists()
    }

    override fun singleAnalyse(params: AnalyseParam) {
        mutableListOf<String>().let { list ->
            list.add(params.videoPath)
            list.add(params.eventStr)
            // Errors are only logged, so no result reaches the database step on failure.
            JsEventAnalyse.singleAnalyse(list, "", onSuccess = {
                DatabaseSolver.checkSingleScript(it, params)
            }, onError = { errCode: Int, msg: String ->
                Log.e(TAG, "analyse error  errCode:$errCode msg:$msg")
            })

        }
    }


    override fun mulAnalyse(
        type: ScriptType,
        params: List<AnalyseParam>,
        onError: (errorCode: Int, errorMsg: String) -> Unit,
        onSuccess: (taskResult: List<VideoScript?>?) -> Unit
    ) {
        // Returns without calling either onError or onSuccess.
        if (type == ScriptType.UNKNOWN) return
        val list = mutableListOf<Any?>()
        val dataParams = mutableListOf<Map<String, String>>()
        params.forEach {
            dataParams.add(
                mapOf(
                    "video" to it.videoPath,
                    "event" to it.eventStr
                )
            )
        }
        // If serialization returns null, the argument list stays empty and analysis still runs.
        GsonUtils.obj2Json(dataParams)?.let {
            list.add(it)
        }
        JsEventAnalyse.mulEventAnalyse(
            list, "", onSuccess = onSuccess, onError = onError
        )
    }


    override fun checkMomentsResult(request: Int, extraParamsStr: String?, identifier: String) {
        val notifier: (Boolean) -> Unit = {
            CallbackPayload.sendMessageOk(identifier, "$it")
        }

        val checkSingle = { item: VideoScript? ->
            var isPass = false
            if (item != null && !item.videos.isNullOrEmpty()) {
                //视频list不为空
                isPass = true
            }
            notifier(isPass)
        }

        // The request passes only when enough valid records exist. For example, PVP_MUL needs 3,
        // so two valid records send false and three send true.
        val checkMul: (type: ScriptType) -> Unit = { type: ScriptType ->
            val need = getNeedCount(type)
            val params = createMulParams(type)
            if (params.size < need) {
                notifier(false)
            } else {
                notifier(true)
            }
        }

        // Any request that maps to neither single nor multi video is answered with false rather
        // than ignored.
        when (request.toCreationRequest()) {
            CreationRequest.SINGLE_VIDEO -> {
                checkSingle(lastSingleScript)
            }

            CreationRequest.MULTI_VIDEO -> {
                checkMul(extractType(extraParamsStr))
            }

            else -> {
                Log.e(TAG, "Unknown type of request:$request")
                notifier(false)
            }
        }
    }


    /**
     * Only the two multi types require records. Any other type needs 0, so createMulParams returns
     * an empty list for it.
     */
    internal fun getNeedCount(type: ScriptType) = when (type) {
        ScriptType.PVP_MUL, ScriptType.DUNGEON_MUL -> 3
        else -> 0
    }

    override fun createMulParams(type: ScriptType): List<AnalyseParam> {
        val need = getNeedCount(type)
        val result = mutableListOf<AnalyseParam>()
        val records = DatabaseSolver.findMulByType(type)
        // Records are kept in the order findMulByType gives them until need is reached. Each kept
        // record carries the file's text as its event string.
        records.forEach { record ->
            if (result.size < need) {
                //先读取event json文件
                val jsonStr = DataUtils.readTextFromFile(record.event)
                //校验event json是否合法
                val isEventValid = DataUtils.isValidJSON(jsonStr)
                //判定合法性
                if (isVideoEventFileOk(record.video, record.event) && isEventValid) {
                    result.add(AnalyseParam(record.video, record.event, jsonStr))
                }
            }
        }
        return result
    }


    private fun extractType(extraParamsStr: String?): ScriptType {
        val extra = DataUtils.extra2Map(extraParamsStr)
        // A null map, a missing "type" key or an unmatched value all give UNKNOWN.
        if (extra != null && extra.containsKey("type")) {
            return when (extra["type"] ?: "") {
                ScriptType.PVP_MUL.typeStr -> {
                    ScriptType.PVP_MUL
                }

                ScriptType.DUNGEON_MUL.typeStr -> {
                    ScriptType.DUNGEON_MUL
                }

                else -> {
                    ScriptType.UNKNOWN
                }
            }
        }
        return ScriptType.UNKNOWN
    }


    /**
     * Read by the single-video check, where null or an empty video list fails the check.
     */
    private var lastSingleScript: VideoScript? = null
    private var lastAnalyseParam: AnalyseParam? = null
    fun rememberLastVideoScript(videoScript: VideoScript?, analyseParam: AnalyseParam?) {
        this.lastSingleScript = videoScript
        this.lastAnalyseParam = analyseParam
    }

    fun obtainLastVideoScript(): VideoScript? {
        return this.lastSingleScript
    }

    fun obtainLastAnalyseParam(): AnalyseParam? {
        return this.lastAnalyseParam
    }

}
