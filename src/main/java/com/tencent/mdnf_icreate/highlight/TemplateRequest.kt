/*
 * Fetches render templates for a video script from the template list endpoint and adapts them to
 * that script's videos. fetchTemplate posts parameters built from the script. On success,
 * filterTemplate drops base templates and rewrites host clip sources to video urls before calling
 * onSuccess, while on failure only the message reaches onTemplateError.
 */
package com.tencent.mdnf_icreate.highlight

import android.util.Log
import com.tencent.icreate.render.model.RenderData
import com.tencent.icreate_network.OnRequestListener
import com.tencent.icreate_network.RequestHelper
import com.tencent.icreate_network.entity.CommonData
import com.tencent.mdnf_icreate.event.Video
import com.tencent.mdnf_icreate.event.VideoScript

class TemplateRequest(private val videoScript: VideoScript) {

    companion object {
        const val TAG = "TemplateRequest"
    }

    /**
     * Requests one page of up to 100 templates rendered at 1280x720, falls back to scene "6" when
     * the script has none, and leaves out "videos" when the script has no list.
     */
    private fun createRequestParams(videoScript: VideoScript): Map<String, Any> {
        val requestParams = mutableMapOf<String, Any>()
        requestParams["biz"] = "10002"
        requestParams["page"] = 0
        requestParams["pagesize"] = 100
        requestParams["scene"] = videoScript.scene ?: "6"
        requestParams["useBase"] = true
        requestParams["renderWidth"] = 1280
        requestParams["renderHeight"] = 720
        videoScript.videos?.let { requestParams["videos"] = it }

        return requestParams
    }

    fun fetchTemplate(
        onTemplateError: (msg: String) -> Unit,
        onSuccess: (templates: List<RenderData>?) -> Unit
    ) {
        Log.d(TAG, "start fetch template.")
        RequestHelper.post("iproxy/api/template/list", createRequestParams(videoScript),
                additionalParams = null, object : OnRequestListener<List<RenderData>> {
            override fun onFailure(errorCode: Int, errorMessage: String?) {
                // The error code is dropped here, and a null message becomes "Unknown error.".
                onTemplateError(errorMessage ?: "Unknown error.")
                Log.d(TAG, "fetch template error:" + errorMessage)
            }

            override fun onSuccess(commonData: CommonData?, data: List<RenderData>?) {
                filterTemplate(videoScript.videos, data, onSuccess)
            }
        })
    }

    /**
     * Keeps only the templates that are not base templates, and points their host clips (type 1)
     * at the url of the video whose id matches the clip's source id.
     */
    fun filterTemplate(videos: List<Video>?, templates: List<RenderData>?, onSuccess: (RenderDataList: List<RenderData>?) -> Unit) {
        // A null template list stays null and reaches onSuccess as null.
        val filteredTemplates = templates?.filter { !it.useBase }
        // srcId is overwritten in place, so the original id is gone after this call; for example,
        // a clip with srcId "a" and a video with id "a" and url "u" ends with srcId "u", and a
        // clip with no matching video ends with an empty string.
        filteredTemplates?.forEach { renderData ->
            renderData.clips?.filter { it.type == 1 }?.forEach { clipData ->
                clipData.srcId = videos?.firstOrNull { it?.id == clipData.srcId }?.url ?: ""
            }
        }
        onSuccess(filteredTemplates)
    }
}
