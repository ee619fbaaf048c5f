/*
 * Turns a Unity request into a rendered video and reports the result back. execute parses the JSON
 * extra parameters into the subclass type T and hands them to doExecute; export then fetches a
 * template, takes its first RenderData, downloads that template's resources and renders through a
 * ProcessRender. Every failure and the final result go back through CallbackPayload, keyed by the
 * request identifier. The enableCreation flag is set by execute, cleared by cancelCreation and
 * read just before rendering, while the current ProcessRender is kept so a running export can be
 * cancelled.
 */
package com.tencent.mdnf_icreate.highlight

import android.content.Context
import android.os.RemoteException
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.icreate.render.ICreateKit
import com.tencent.icreate.render.model.RenderData
import com.tencent.icreate.render_process.ProcessRender
import com.tencent.icreate.render_register.entity.Licence
import com.tencent.mdnf_icreate.event.VideoScript
import com.tencent.mdnf_icreate.highlight.api.IVideoCreator
import com.tencent.mdnf_icreate.net.download.RenderResDownloader
import com.tencent.mdnf_icreate.unity.CallbackPayload
import com.tencent.mdnf_icreate.utils.Logger
import com.tencent.videocut.utils.GsonUtils
import java.io.File

/**
 * 不同视频的生成子类
 */
abstract class BaseVideoCreator<T> : IVideoCreator {

    companion object {
        private const val TAG = "ICreator"
        private const val LIGHT_APP_ID = "lightsdk_MDNF"
        private const val LIGHT_APP_ENTRY = "MDNF"
        private const val LIGHT_LICENCE_FILE = "license.mdnf.lic"
    }

    /**
     * Read only in realExport, so a cancel issued during template or resource download stops the
     * chain before rendering starts.
     */
    private var enableCreation = false

    /**
     * The render most recently started by realExport; it is replaced, not cleared, when a new
     * render begins.
     */
    private var nowProcessRender: ProcessRender? = null

    protected val onError: (id: String, code: Int, message: String) -> Unit =
        { id: String, code: Int, msg: String ->
            CallbackPayload.sendMessageError(id, code, msg)
        }

    protected val onSuccess: (id: String, data: String) -> Unit = { id: String, msg: String ->
        CallbackPayload.sendMessageOk(id, msg)
    }

    // 文件是否合法
    protected val isIllegalFile: (inputPath: String?) -> Boolean = { inputPath: String? ->
        !inputPath.isNullOrEmpty() && File(inputPath).exists()
    }

    /**
     * Exceptions from parsing the extra JSON or from doExecute are caught and reported as code
     * -404 with the exception message.
     */
    override fun execute(context: Context, identifier: String, extraParamsStr: String?) {
        try {
            // Re-enabled on every request, so an earlier cancelCreation does not block this one.
            enableCreation = true
            val extraObj = extra2Map(extraParamsStr)
            doExecute(context, identifier, extraObj)
        } catch (e: Exception) {
            onError(identifier, -404, "Execute error:" + e.message)
        }
    }

    @Throws(RemoteException::class)
    override fun cancelCreation() {
        // Clearing the flag stops any chain that has not reached realExport yet; cancelExport only
        // affects a render already started.
        enableCreation = false
        nowProcessRender?.cancelExport()
    }

    // 通知Unity视频生成完成
    private fun notifyUnity(
        it: RenderData,
        id: String,
        videoPath: String,
        coverPath: String
    ) {
        // 视频生成完成
        val result = ArrayList<VideoInfo>()
        // A missing channelShare or any null field becomes an empty string, so no VideoInfo field
        // receives null.
        val share = it.channelShare
        val item = VideoInfo(
            it.name ?: "",
            videoPath,
            coverPath,
            share?.contentId ?: "",
            share?.title ?: "",
            share?.desc ?: "",
            share?.shareInfos ?: ""
        )
        result.add(item)
        // Unity always receives a list holding exactly one video here; a null serialization is
        // sent as an empty string.
        val videoResult = MomentsVideos(result)
        onSuccess.invoke(id, GsonUtils.obj2Json(videoResult) ?: "")
    }

    /**
     * Runs the chain template fetch, resource download, render; a failed template fetch reports
     * -103 with its message.
     */
    fun export(identifier: String, videoScript: VideoScript) {

        // 单个镜头视频生成
        val templateRequest = TemplateRequest(videoScript)
        // 先下载视频模板
        templateRequest.fetchTemplate({ msg ->
            // 模板下载失败
            onError.invoke(identifier, -103, msg)
        }) {
            downloadRes(identifier, it)
        }
    }

    private fun realExport(id: String, it: RenderData) {
        val licence = Licence(LIGHT_LICENCE_FILE, LIGHT_APP_ID, LIGHT_APP_ENTRY)
        // Checked after all downloads, so a cancel made meanwhile prevents the render from
        // starting.
        if (!enableCreation) {
            Logger.i("main thread icreate cancel creation")
            return
        }
        val processRender = ProcessRender()
        // Stored before export begins so cancelCreation can reach it.
        nowProcessRender = processRender
        // Render errors report -105 with a fallback message when none is given; progress is
        // ignored and completion passes video and cover paths to notifyUnity.
        processRender.export(ICreateKit.context, licence, it, { msg ->
            onError.invoke(
                id,
                -105,
                msg ?: "Unknown error."
            )
        }, { progress,state ->
            // Do nothing
            // 进度回调
        }) { videoPath, coverPath ->
            // 视频生成完成
            notifyUnity(it, id, videoPath, coverPath)
        }
    }

    private fun downloadRes(id: String, templates: List<RenderData>?) {
        // 要下载的模板数据。默认选择第一个
        val data = templates?.firstOrNull()
        // A null or empty template list reports -105 and stops; with three templates only the
        // first is downloaded and rendered.
        if (templates.isNullOrEmpty() || data == null) {
            onError.invoke(id, -105, "No template data.")
            return
        }
        // 下载模板资源
        RenderResDownloader.download(data, {
            // Rendering starts only after resources finish downloading; download failures report
            // -103 with the message appended.
            realExport(id, data)
        }) { msg ->
            onError.invoke(
                id,
                -103,
                "Template resource error:$msg."
            )
        }
    }

    // 转换来自unity侧的额外参数表集合到需要的对象
    private fun extra2Map(extraParamsStr: String?): T? {
        // A null input string yields a null map passed to doParseExtra; malformed JSON throws,
        // which execute reports as -404.
        val extraParams = Gson().fromJson<Map<String, String>>(
            extraParamsStr,
            object : TypeToken<Map<String, String>>() {}.type
        )
        return doParseExtra(extraParams)
    }

    // 开始生成
    abstract fun doExecute(context: Context, identifier: String, extraObj: T?)

    // 对额外参数进行处理,为对应的形象
    abstract fun doParseExtra(extraParams: Map<String, String>?): T?
}
