/*
 * Shares local images to TapTap: it rejects any mediaType other than image, copies each existing
 * file to a cache file exposed through a FileProvider, turns the hashtags entry into a
 * comma-separated id list, and passes title, content, tags, game id and label to
 * TapTapShareBuilder. The builder's share result goes to the listener, where 0 means success and
 * any other value is passed on as the error code.
 */
package com.tencent.icreate_taptap

import android.app.Activity
import android.net.Uri
import com.taptapshare.TapTapShareBuilder
import com.tencent.icreate_taptap.utils.FileUtils
import com.tencent.icreate_taptap.utils.GsonUtils
import java.io.File
import java.util.ArrayList
import java.util.HashMap

object TapTapShare {

    private const val TYPE_VIDEO = 0
    private const val TYPE_IMAGE = 1


    fun shareImage(
        activity: Activity,
        images: ArrayList<String>,
        params: Map<String, Any>,
        listener: TapTapClientListener
    ) {
        // A missing or non-numeric mediaType becomes 0, the video type, so it is rejected.
        val type = params["mediaType"].toString().toIntOrNull() ?: 0
        if (type != TYPE_IMAGE) {    // 分享类型
            listener.onFailed(-1002, "mediaType error, taptap only support image share")
            return
        }

        // Must run before copyFile, which builds the provider authority from this name.
        params["androidProviderName"]?.let { FileUtils.setProviderFileName(it.toString()) }

        val uriList: MutableList<Uri?> = mutableListOf()
        for (f in images) {
            // Missing paths are skipped silently, so the URI list may be shorter than images or
            // empty.
            if (!File(f).exists()) continue
            uriList.add(FileUtils.copyFile(activity, f))
        }

        val tags = getTagList(params)

        // An absent key yields the text "null" through toString.
        val appId = params["gameId"].toString()
        val groupLabelId = params["groupLabelId"].toString()

        val builder = TapTapShareBuilder()
        val result = builder.addTitle(params["shortTitle"].toString())

            //内容
            .addContents(params["title"].toString())

            //指定话题ID
            .addHashtagIds(tags.joinToString(separator = ","))

            //指定游戏ID
            .addAppId(appId)

            //指定game时刻
            .addGroupLabelId(groupLabelId)

            .addFooterImageUrls(uriList)
            .build()
            .share(activity)
        if (result == 0) {
            listener.onSuccess()
        } else {
            listener.onFailed(result, "taptap share error")
        }
    }


    private fun getTagList(p: Map<String, Any>): ArrayList<String> {
        if (!p.containsKey("hashtags")) {
            return arrayListOf()
        }

        // Round-tripping through JSON reads a value such as [{"tag":"12"}] as string maps; each
        // map's tag becomes one id, here "12".
        val str = GsonUtils.obj2Json(p["hashtags"])
        val tagMapList: List<HashMap<String, String>> = GsonUtils.json2ObjList(str, HashMap::class.java) ?: listOf()

        val tags = arrayListOf<String>()
        for (map in tagMapList) {
            tags.add(map["tag"].toString())
        }
        return tags
    }

}
