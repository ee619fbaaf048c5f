/*
 * Connects the avatar library to host-side services for the tests. setUp registers everything the
 * library takes from the host, so tests call it before building any renderer. Every job kind and
 * both download proxies run on one four-thread scheduled pool made per setUp call, and both
 * downloads go through get. remoteConfig answers the config proxy directly and the channel's
 * switch requests through that proxy, while reports gathers what the report channel receives.
 */
package com.tencent.filament

import android.app.Activity
import android.content.Context
import android.graphics.SurfaceTexture
import android.view.TextureView
import android.view.ViewGroup
import com.tencent.filament.zplan.IAnimationListener
import com.tencent.filament.zplan.ReloadAvatarListener
import com.tencent.filament.zplan.render.impl.FilamentJSApp
import com.tencent.filament.zplan.render.impl.FilamentNativeRender
import com.tencent.filament.zplan.statistic.Step
import com.tencent.filament.zplan.view.controller.GYAIAvatarController
import com.tencent.filament.zplan.data.RenderSize
import com.tencent.filament.zplanservice.channel.MessageChannel
import com.tencent.filament.zplanservice.download.ZPlanAvatarService
import com.tencent.filament.zplanservice.channel.handler.QQMCHandler
import com.tencent.filament.zplanservice.channel.handler.QQReportHandler
import com.tencent.filament.zplanservice.feature.model.FilamentCoupleSceneUrlTemplate
import com.tencent.filament.zplanservice.feature.model.FilamentMiniHomeSceneUrlTemplate
import com.tencent.filament.zplanservice.feature.model.FilamentUrlTemplate
import com.tencent.filament.zplanservice.pbjava.QQMCChannel
import com.tencent.filament.zplanservice.pbjava.QQReport
import com.tencent.filament.zplanservice.proxy.api.IFilamentDownloadProxy
import com.tencent.filament.zplanservice.proxy.api.IFilamentLoadSoProxy
import com.tencent.filament.zplanservice.proxy.api.IFilamentQQMCProxy
import com.tencent.filament.zplanservice.proxy.api.IFilamentThreadPoolProxy
import com.tencent.filament.zplanservice.proxy.api.IZplanFilamentDownloadProxy
import com.tencent.filament.zplanservice.proxy.api.channel.IQQMCChannelProxy
import com.tencent.filament.zplanservice.proxy.api.channel.IQQReportChannelProxy
import com.tencent.filament.zplanservice.proxy.core.ProxyManager
import com.tencent.filament.zplanservice.proxy.listener.IDownloadListener
import com.tencent.filament.zplanservice.proxy.listener.ILoadSoListener
import com.tencent.mobileqq.pb.MessageMicro
import com.tencent.mobileqq.pb.PBStringField
import kotlinx.coroutines.runBlocking
import java.io.File
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The host app's part for the 3D avatar library, as a host embeds it: [setUp] registers the
 * proxies (so-loading, thread pools, downloads from the resource server under
 * https://127.0.0.1/zplan/, the URL template, remote config and reports) and the channel
 * handlers; [avatar], [jsApp] and [aiAvatar] build the renderers on an activity and feed them a
 * surface. The other jobs are the library's own calls on what these return. From `./start`:
 * `static com.tencent.filament.FilamentHostExample setUp activity`, then for example
 * `static com.tencent.filament.FilamentHostExample avatar activity -> render`.
 */
object FilamentHostExample {
    /**
     * Resource paths are appended straight to this base, so it has to end with a slash.
     */
    const val BASE = "https://127.0.0.1/zplan/"

    /**
     * Both light URLs point at the same ibl.zip, and {file_name} is kept literal in the split URL.
     */
    val template = FilamentUrlTemplate(
        materialSplitUrl = BASE + "split/{file_name}.zip",
        indirectLightUrl = BASE + "ibl.zip",
        lightAiBodyRefUrl = BASE + "ibl.zip",
        kawaiiUrl = BASE + "kawaii.glb",
        lutUrl = BASE + "lut.zip",
        shadowPlaneShaderUrl = BASE + "shadow.filamat",
        texturePackerUrl = BASE + "packer.zip",
        pinchFaceConfigUrl = BASE + "pinchface.json"
    )

    /** The host's remote config, key to value; a switch is on when its value is "true". */
    val remoteConfig = mutableMapOf("avatar.enable" to "true", "avatar.config" to "{\"lod\":2}")

    /** The reports the engine asked the host to send. */
    val reports = CopyOnWriteArrayList<QQReport.QQReportRequest>()

    /** The host's answer to a config request: the value as a string. */
    class ConfigAnswer : MessageMicro<ConfigAnswer>() {
        // Field number 1 is the one FilamentTest's channel test decodes answer bytes into.
        val value = PBStringField(1)
    }

    @JvmStatic
    fun setUp(context: Context) {
        // One pool of four threads serves every job kind and both download proxies. Each setUp
        // call makes a new pool and registers every proxy again.
        val pool = Executors.newScheduledThreadPool(4)
        val threads = object : IFilamentThreadPoolProxy {
            // Schedules the job after delayMillis and returns the same job. The remove methods do
            // nothing, so a job once handed over still runs.
            private fun run(job: Runnable, delayMillis: Long) = job.also { pool.schedule(it, delayMillis, TimeUnit.MILLISECONDS) }
            override fun executeNetJob(job: Runnable, delayMillis: Long) = run(job, delayMillis)
            override fun removeNetJob(job: Runnable) {}
            override fun executeIOJob(job: Runnable, delayMillis: Long) = run(job, delayMillis)
            override fun removeIOJob(job: Runnable) {}
            override fun executeDBJob(job: Runnable, delayMillis: Long) = run(job, delayMillis)
            override fun removeDBJob(job: Runnable) {}
            override fun executeComputeJob(job: Runnable, delayMillis: Long) = run(job, delayMillis)
            override fun removeComputeJob(job: Runnable) {}
        }
        ProxyManager.register(IFilamentThreadPoolProxy::class.java, threads)
        ProxyManager.register(IFilamentLoadSoProxy::class.java, object : IFilamentLoadSoProxy {
            override fun loadSo(callbackRef: WeakReference<ILoadSoListener>) {
                // Reports success at once on the caller's thread with true, false, 0. If the
                // listener has already been collected, nothing is called.
                callbackRef.get()?.onComplete(true, false, 0)
            }
        })
        val cache = File(context.cacheDir, "zplan")
        ProxyManager.register(IFilamentDownloadProxy::class.java, object : IFilamentDownloadProxy {
            override fun download(url: String, header: Map<String, String>, listener: IDownloadListener) {
                // The cache name drops the scheme, host and query and flattens the path. For
                // example, a URL with path /zplan/split/eye.zip?x=1 is saved as
                // zplan_split_eye.zip, so files from different directories sit side by side in the
                // cache's zplan directory.
                pool.execute { get(url, header, File(cache, url.substringAfter("://").substringAfter('/').substringBefore('?').replace('/', '_')), listener) }
            }
        })
        ProxyManager.register(IZplanFilamentDownloadProxy::class.java, object : IZplanFilamentDownloadProxy {
            override fun download(url: String, saveDirectoryPath: String, header: Map<String, String>, listener: IDownloadListener) {
                // Only the last path segment, without its query, names the file in the caller's
                // directory, so two URLs ending in the same name write the same file.
                pool.execute { get(url, header, File(saveDirectoryPath, url.substringAfterLast('/').substringBefore('?')), listener) }
            }
        })
        ProxyManager.register(IFilamentQQMCProxy::class.java, object : IFilamentQQMCProxy {
            override fun getUrlTemplate() = template
            override fun getCoupleSceneUrlTemplate(): FilamentCoupleSceneUrlTemplate? = null
            override fun getMiniHomeSceneUrlTemplate(): FilamentMiniHomeSceneUrlTemplate? = null
            // getConfigString answers the map's value or the fallback. getConfig always answers
            // null, and so do the couple and mini-home templates.
            override fun getConfigString(groupId: String, fallback: String) = remoteConfig[groupId] ?: fallback
            override fun <T> getConfig(groupId: String, configClass: Class<T>, fallback: String): T? = null
            // toBoolean is true only for the word true in any letter case. Any other stored value
            // turns the switch off, and only a missing key uses the fallback.
            override fun isSwitchOn(group: String, fallback: Boolean) = remoteConfig[group]?.toBoolean() ?: fallback
        })
        ProxyManager.register(IQQMCChannelProxy::class.java, object : IQQMCChannelProxy {
            override fun isSwitchOn(req: QQMCChannel.QQMCSwitchRequest, callback: (MessageMicro<*>) -> Unit) {
                // Goes through the registered config proxy instead of the map, so registering
                // another IFilamentQQMCProxy changes this answer. A missing key counts as off, and
                // the answer is the text true or false.
                val on = ProxyManager.get(IFilamentQQMCProxy::class.java)!!.isSwitchOn(req.key.get(), false)
                callback(ConfigAnswer().apply { value.set(on.toString()) })
            }

            override fun getJsonConfig(req: QQMCChannel.QQMCRawDataRequest, callback: (MessageMicro<*>) -> Unit) {
                // A missing key is answered with an empty JSON object.
                callback(ConfigAnswer().apply { value.set(remoteConfig[req.key.get()] ?: "{}") })
            }
        })
        ProxyManager.register(IQQReportChannelProxy::class.java, object : IQQReportChannelProxy {
            override fun daTongReport(req: QQReport.QQReportRequest) {
                reports.add(req)
            }
        })
        MessageChannel.registerHandler(QQMCHandler::class.java)
        MessageChannel.registerHandler(QQReportHandler::class.java)
    }

    /** A GET into file; a status outside 2xx is a failure. */
    private fun get(url: String, header: Map<String, String>, file: File, listener: IDownloadListener) {
        try {
            val con = URL(url).openConnection() as HttpURLConnection
            header.forEach { (k, v) -> con.setRequestProperty(k, v) }
            // Reading responseCode sends the request. For a status outside 2xx the body is never
            // read and the file is not touched.
            val status = con.responseCode
            if (status !in 200..299) {
                listener.onDownloadFail("http $status")
                return
            }
            // Parent directories are made first because the save path may name a directory that
            // does not exist yet.
            file.parentFile?.mkdirs()
            con.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
            // HttpURLConnection reports the status line under a null key, which is dropped from
            // the headers passed on.
            listener.onDownloadSuccess(file.path, status, con.headerFields.filterKeys { it != null })
        } catch (e: Exception) {
            listener.onDownloadFail(e.toString())
        }
    }

    /** Shows the view on the activity and gives it a surface, as the window would. */
    private fun show(activity: Activity, view: TextureView) {
        // The 320 by 480 layout matches the size given to the surface callback, and FilamentTest
        // expects recorded frames of this size.
        activity.addContentView(view, ViewGroup.LayoutParams(320, 480))
        // The view must already carry a surfaceTextureListener, or this line throws.
        view.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 320, 480)
    }

    /** A file of the resource server, fetched as the action service fetches; its local path. */
    @JvmStatic
    fun fetch(path: String): String = runBlocking { ZPlanAvatarService(BASE).fetchAction(path).result }

    @JvmStatic
    fun avatar(activity: Activity): FilamentNativeRender {
        val render = FilamentNativeRender(File(activity.filesDir, "filamat").path)
        // The surface is handed over before onResume is called.
        show(activity, render.getView(activity, true) as TextureView)
        render.onResume()
        return render
    }

    /** Loads the clip and plays it looping as animation id from now on. */
    @JvmStatic
    fun playLooping(render: FilamentNativeRender, path: String, id: Int) {
        render.setAnimationListener(object : IAnimationListener {
            // The clip time is the frame time in seconds modulo 1, so it restarts every second
            // whatever the clip's length. A frame at 2.3e9 ns plays at 0.3 s.
            override fun playAnimation(frameTimeNanos: Long) = Triple(id, frameTimeNanos / 1e9 % 1.0, true)
        })
        render.loadAnimation(path, id, false)
    }

    /** Reloads the avatar; prints the start-up steps once it has shown. */
    @JvmStatic
    fun reload(render: FilamentNativeRender, resources: HashMap<String, String>) {
        render.updateAvatar(resources)
        render.reloadAvatar(object : ReloadAvatarListener {
            override fun success(startupSteps: Map<String, Step>) {
                // Step names are sorted so the printed list is the same from run to run.
                println("avatar shown: ${startupSteps.keys.sorted()}")
            }
        })
    }

    @JvmStatic
    fun jsApp(activity: Activity, bundleUrl: String): FilamentJSApp {
        val app = FilamentJSApp(bundleUrl, File(activity.filesDir, "bundle").path, 30)
        show(activity, app.getView(activity, false) as TextureView)
        app.onResume()
        return app
    }

    /** The AI avatar controller on a surface; prints each avatar load's result. */
    @JvmStatic
    fun aiAvatar(): GYAIAvatarController = GYAIAvatarController(RenderSize(320, 480)).apply {
        // The surface and listener are set before init, in that order, inside apply.
        surface = android.view.Surface(SurfaceTexture(0))
        loadAvatarListener = object : com.tencent.filament.zplan.view.controller.GYFZPlanController.LoadAvatarListener {
            override fun onSetAvatarResult(result: Int, requestId: Int) = println("AI avatar $requestId: $result")
        }
        init()
    }
}
