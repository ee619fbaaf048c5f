/*
 * Every fetch starts with downloadThroughProxy. A file fetch renames the download to the wanted
 * extension and caches URL to path. A zip fetch unpacks beside the download into a folder named by
 * the URL's MD5. Template getters take their URL from FilamentUrlTemplate. Avatar getters read
 * URLs from the avatar JSON and pass each glTF to fetchSplitShaderWithGltf. Calls within one
 * function run one after another, so parts are fetched in list order. Spans are optional: when
 * startSpan gives null, nothing is recorded.
 */
package com.tencent.filament.zplan.avatar

import com.tencent.filament.zplan.avatar.model.ZPlanCommonGltfFAsset
import com.tencent.filament.zplanservice.download.downloadThroughProxy
import com.tencent.filament.zplanservice.feature.model.FilamentUrlTemplate
import com.tencent.filament.zplanservice.util.ZPlanMD5Util
import com.tencent.filament.zplanservice.util.filename
import com.tencent.zplan.zplantracing.ZPlanSpanContext
import com.tencent.zplan.zplantracing.ZPlanSpanFactory
import kotlinx.coroutines.coroutineScope
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * Fetches the avatar's resources through the host's download proxy: files by the template's URLs,
 * zips unpacked beside them, and the avatar's own parts from its JSON, which lists
 * {"eyelash": url, "bodyTypes": [{"type", "url"}], "ugc": [{"name", "url"}],
 * "slots": [{"slot", "url", "lod2Url"}], "pantsLength", "shoeHeight", "pinchFace": [...]}.
 */
object ZPlanAvatarResourceHelper {
    /** The resources fetched for an avatar's named parts, name to local path. */
    class FetchLinkResourceResult(val paths: Map<String, String>)

    /** A zip unpacked into the folder at path. */
    class FetchZipResult(val path: String)

    /**
     * Shared by every fetchFileWithUrl call and keyed by URL; trim runs before each add.
     */
    private val fileCache = AvatarResourceCache<String>()

    /**
     * coroutineScope returns only after every coroutine started by the body has finished, and a
     * failure in one of them cancels the rest.
     */
    suspend fun fetchSplitShaderWithGltf(ctx: ZPlanSpanContext?, gltfPath: String, template: FilamentUrlTemplate) =
        coroutineScope { fetchSplitShaderWithGltfBody(ctx, gltfPath, template) }

    suspend fun fetchZipFileWithUrl(ctx: ZPlanSpanContext?, url: String, template: FilamentUrlTemplate): FetchZipResult {
        val span = ZPlanSpanFactory.startSpan("fetchZipFileWithUrl", ctx)
        span?.updateAttribute("url", url)
        // The unpack folder sits beside the download and is named by the URL's MD5, so the same
        // URL always unpacks into the same folder and later runs overwrite files there.
        val zip = File(downloadThroughProxy(url))
        val folder = File(zip.parentFile, ZPlanMD5Util.md5(url))
        ZipInputStream(zip.inputStream()).use { input ->
            var entry = input.nextEntry
            while (entry != null) {
                val target = File(folder, entry.name)
                // An entry such as "../x" resolves outside the folder and throws, which stops the
                // unpack; files already written stay.
                if (!target.canonicalPath.startsWith(folder.canonicalPath)) throw IOException("bad entry ${entry.name}")
                // Directory entries only create folders. File entries create their parents first,
                // because a zip need not list a folder before its files.
                if (entry.isDirectory) target.mkdirs() else {
                    target.parentFile?.mkdirs()
                    // copyTo reads only the current entry's bytes, and input stays open for
                    // nextEntry.
                    target.outputStream().use { input.copyTo(it) }
                }
                entry = input.nextEntry
            }
        }
        span?.endOk()
        // Callers receive the folder path, not any single file.
        return FetchZipResult(folder.path)
    }

    /** The file at url, saved with the extension ext; a cached copy unless force is set. */
    suspend fun fetchFileWithUrl(
        ctx: ZPlanSpanContext?, url: String, md5: String?, ext: String, template: FilamentUrlTemplate, force: Boolean
    ): String? {
        // An empty URL, as optString gives for a key missing from the avatar JSON, returns null
        // without downloading.
        if (url.isEmpty()) return null
        // A cached path is reused only while its file still exists. Otherwise, or when force is
        // set, the URL is downloaded again.
        if (!force) fileCache.getCache(url)?.takeIf { File(it).exists() }?.let { return it }
        val span = ZPlanSpanFactory.startSpan("fetchFileWithUrl", ctx)
        val file = File(downloadThroughProxy(url))
        // The target is in the download's own folder and named by the download's name passed
        // through filename(), then a dot and ext.
        val target = File(file.parentFile, file.name.filename() + "." + ext)
        // The rename is skipped when the name already matches; a failed rename throws IOException
        // rather than returning null.
        if (file != target && !file.renameTo(target)) throw IOException("rename ${file.path}")
        // A null md5 skips the check. A mismatch returns null and caches nothing, so the next call
        // downloads again.
        if (md5 != null && ZPlanMD5Util.md5(target.readText()) != md5) {
            span?.endError("md5 mismatch")
            return null
        }
        // trim runs before addCache, so the new entry is added after any trimming.
        fileCache.trim()
        fileCache.addCache(url, target.path)
        span?.endOk()
        return target.path
    }

    /**
     * Lists every file under the unpacked folder, including subfolders, sorted by full path so the
     * order is stable; for example a/1.png comes before a/b/0.png.
     */
    private suspend fun unpackedFiles(ctx: ZPlanSpanContext?, url: String, template: FilamentUrlTemplate): List<File> =
        File(fetchZipFileWithUrl(ctx, url, template).path).walkTopDown().filter { it.isFile }.sortedBy { it.path }.toList()

    suspend fun fetchIndirectLightToPath(ctx: ZPlanSpanContext?, template: FilamentUrlTemplate): List<String> =
        unpackedFiles(ctx, template.indirectLightUrl, template).map { it.path }

    suspend fun fetchLightAiBodyRefPath(ctx: ZPlanSpanContext?, template: FilamentUrlTemplate): List<String> =
        unpackedFiles(ctx, template.lightAiBodyRefUrl, template).map { it.path }

    /**
     * Not forced, so a cached glb is reused while its file exists.
     */
    suspend fun fetchKawaiiPath(ctx: ZPlanSpanContext?, template: FilamentUrlTemplate): String? =
        fetchFileWithUrl(ctx, template.kawaiiUrl, null, "glb", template, false)

    /** The LUT textures, by name without extension. */
    suspend fun fetchLutToFolder(ctx: ZPlanSpanContext?, template: FilamentUrlTemplate): Map<String?, String?> =
        unpackedFiles(ctx, template.lutUrl, template).associate { it.nameWithoutExtension to it.path }

    suspend fun fetchShadowPlaneShader(ctx: ZPlanSpanContext?, template: FilamentUrlTemplate): String? =
        fetchFileWithUrl(ctx, template.shadowPlaneShaderUrl, null, "filamat", template, false)

    /**
     * Returns the unpack folder itself rather than the files inside it.
     */
    suspend fun fetchTexturePacker(ctx: ZPlanSpanContext?, template: FilamentUrlTemplate): String =
        fetchZipFileWithUrl(ctx, template.texturePackerUrl, template).path

    suspend fun fetchPinchFaceConfigJsonPath(ctx: ZPlanSpanContext?, template: FilamentUrlTemplate): String? =
        fetchFileWithUrl(ctx, template.pinchFaceConfigUrl, null, "json", template, false)

    /** The eyelash glTF, and the split shaders it names. */
    suspend fun fetchEyelashGltfFAssetWithAvatar(
        ctx: ZPlanSpanContext?, avatar: JSONObject, template: FilamentUrlTemplate
    ): ZPlanCommonGltfFAsset {
        // A missing eyelash key gives an empty URL, so path is null, no shaders are fetched, and
        // the asset holds null.
        val path = fetchFileWithUrl(ctx, avatar.optString("eyelash"), null, "gltf", template, false)
        path?.let { fetchSplitShaderWithGltf(ctx, it, template) }
        return ZPlanCommonGltfFAsset(path)
    }

    suspend fun fetchBodyTypeWithAvatar(ctx: ZPlanSpanContext?, avatar: JSONObject, template: FilamentUrlTemplate): Map<Int?, String?> {
        // A missing bodyTypes array yields an empty map.
        val types = avatar.optJSONArray("bodyTypes") ?: JSONArray()
        return (0 until types.length()).map { types.getJSONObject(it) }.associate {
            // Each key is the entry's type int, or 0 when absent, and an empty url gives a null
            // path. If two entries share a type, associate keeps the later one.
            it.optInt("type") to fetchFileWithUrl(ctx, it.optString("url"), null, "gltf", template, false)
        }
    }

    private suspend fun fetchParts(
        ctx: ZPlanSpanContext?, parts: JSONArray?, key: String, urlKey: String, template: FilamentUrlTemplate
    ): FetchLinkResourceResult {
        // LinkedHashMap keeps the parts in the JSON's order.
        val paths = LinkedHashMap<String, String>()
        // A null parts gives zero iterations, so the !! below never meets null.
        for (i in 0 until (parts?.length() ?: 0)) {
            val part = parts!!.getJSONObject(i)
            // The urlKey value is tried first and "url" is the fallback when it is empty, so a
            // slot with only url still loads when useLod2 is true. A part that yields no path is
            // skipped.
            val path = fetchFileWithUrl(ctx, part.optString(urlKey).ifEmpty { part.optString("url") }, null, "gltf", template, false)
                ?: continue
            // Split shaders are fetched before the part is recorded, so every part in the result
            // has been through that step.
            fetchSplitShaderWithGltf(ctx, path, template)
            // Keyed by the part's name or slot; a repeated key keeps the later path.
            paths[part.optString(key)] = path
        }
        return FetchLinkResourceResult(paths)
    }

    suspend fun fetchUgcResDataWithAvatar(ctx: ZPlanSpanContext?, avatar: JSONObject, template: FilamentUrlTemplate) =
        fetchParts(ctx, avatar.optJSONArray("ugc"), "name", "url", template)

    /** The slots' assets, at LOD 2 where asked and given; null for an avatar with no slots. */
    suspend fun slotFAssetMapWithAvatar(
        ctx: ZPlanSpanContext?, avatar: JSONObject, template: FilamentUrlTemplate, useLod2: Boolean
    ): FetchLinkResourceResult? {
        // A missing slots array gives null, while an empty array gives an empty result.
        val slots = avatar.optJSONArray("slots") ?: return null
        return fetchParts(ctx, slots, "slot", if (useLod2) "lod2Url" else "url", template)
    }

    /**
     * A missing pantsLength reads as 0.
     */
    suspend fun fetchPantsLengthWithAvatar(avatar: JSONObject, ctx: ZPlanSpanContext?): Int = avatar.optInt("pantsLength")

    /**
     * A missing pinchFace gives a new empty array.
     */
    suspend fun loadPinchFaceDataWithAvatar(avatar: JSONObject, ctx: ZPlanSpanContext?): JSONArray =
        avatar.optJSONArray("pinchFace") ?: JSONArray()

    /**
     * shoeHeight falls back to 0.0 when it is absent or not a number.
     */
    suspend fun fetchShoeHeightWithAvatar(avatar: JSONObject, ctx: ZPlanSpanContext?): Double = avatar.optDouble("shoeHeight", 0.0)
}
