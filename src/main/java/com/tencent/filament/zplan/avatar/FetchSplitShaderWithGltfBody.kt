package com.tencent.filament.zplan.avatar

import com.tencent.filament.zplan.avatar.exception.FetchFileException
import com.tencent.filament.zplan.engine.js.FilamentFileUtil
import com.tencent.filament.zplanservice.feature.model.FilamentUrlTemplate
import com.tencent.filament.zplanservice.util.filename
import com.tencent.filament.zplanservice.util.log.FLog
import com.tencent.zplan.zplantracing.ZPlanSpanContext
import com.tencent.zplan.zplantracing.ZPlanSpanFactory
import java.io.File
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.fetchSplitShaderWithGltfBody(
    zplanSpanContext: ZPlanSpanContext?,
    gltfPath: String,
    urlTemplate: FilamentUrlTemplate
) {
    val span = ZPlanSpanFactory.startSpan("fetchSplitShaderWithGltf", zplanSpanContext)
    span?.updateAttribute("gltfPath", gltfPath)

    // An unreadable or unparsable glTF throws FILE_IS_BROKEN before any download starts.
    val gltfJson = FilamentFileUtil.readJsonFile(gltfPath)
    if (gltfJson == null) {
        FLog.e(
            "FilamentNativeApp[ZPlanAvatarResourceHelper]",
            "parse gltf fail. gltfPath:$gltfPath"
        )
        val errorDesc = "parse gltf fail. gltfPath:$gltfPath"
        throw FetchFileException(
            FetchFileException.Type.FILE_IS_BROKEN,
            201023,
            errorDesc,
            ""
        )
    }
    // A glTF without a buffers array has no shader to split, so the function returns at once.
    val buffers = gltfJson.optJSONArray("buffers") ?: return
    val jobs = ArrayList<Deferred<Unit>>()
    for (i in 0 until buffers.length()) {
        val buffer = buffers.optJSONObject(i)
        val uri = buffer?.optString("uri")
        if (uri.isNullOrEmpty() || !uri.startsWith("zplanlite-filamat://")) {
            // 不需要分离 shader
            continue
        }
        // filamatName keeps the whole part after the scheme, path included. Only its filename()
        // goes into the URL, while the full name locates the file inside the downloaded result.
        val filamatName = uri.substringAfter("zplanlite-filamat://")
        val filename = filamatName.filename()
        val url = urlTemplate.materialSplitUrl.replace("{file_name}", filename)
        val job = async {
            val mirrorResult = ZPlanAvatarResourceHelper.fetchZipFileWithUrl(span?.context, url, urlTemplate)
            val targetFile = FilamentFileUtil.pathAppend(mirrorResult.path, filamatName)
            val file = File(targetFile)
            // A missing or zero-length file fails this check, and the throw
            // cancels the sibling downloads.
            if (!file.exists() || file.length() == 0L) {
                FLog.e(
                    "FilamentNativeApp[ZPlanAvatarResourceHelper]",
                    "fetchSplitShaderWithGltf fail. file is empty. filePath:$targetFile, gltfPath:$gltfPath, url:$url"
                )
                val errorDesc = "file is empty. filePath:$targetFile, gltfPath:$gltfPath"
                val exception = FetchFileException(
                    FetchFileException.Type.FILE_IS_EMPTY,
                    201022,
                    "file is empty. filePath:$targetFile",
                    url
                )
                span?.endError(errorDesc)
                throw exception
            }
        }
        jobs.add(job)
    }
    // awaitAll rethrows the first failure, so endOk is reached only when every download yields a
    // non-empty file.
    jobs.awaitAll()
    span?.endOk()
}
