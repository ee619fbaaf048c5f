/*
 * Runs the avatar library's renderers, animation helpers, downloads, channels and small models
 * under Robolectric, with GameServer started and FilamentHostExample.setUp registering the host
 * proxies before every test. Asynchronous results are gathered into copy-on-write lists and polled
 * with waitFor, which also runs the main looper. Channel and event calls are checked right after
 * they return.
 */
package com.tencent.filament

import android.app.Activity
import android.os.Looper
import android.os.Parcel
import android.widget.TextView
import com.tencent.filament.zplan.IRecordFrame
import com.tencent.filament.zplan.animation.FilamentAnimationHelper
import com.tencent.filament.zplan.animation.ZPlanAction
import com.tencent.filament.zplan.app.impl.FilamentNativeAppV2305
import com.tencent.filament.zplan.app.impl.event.IZPlanBusinessAction
import com.tencent.filament.zplan.app.impl.event.IZPlanBusinessEvent
import com.tencent.filament.zplan.app.impl.event.ZPlanEventUtil
import com.tencent.filament.zplan.avatar.exception.FetchFileException
import com.tencent.filament.zplan.avatar.fetchBootLutTexturePath
import com.tencent.filament.zplan.avatar.fetchSplitShaderWithSlotAssetMapFetchShaderJob
import com.tencent.filament.zplan.avatar.model.Color
import com.tencent.filament.zplan.avatar.model.ColorType
import com.tencent.filament.zplan.avatar.model.EnumUserGender
import com.tencent.filament.zplan.avatar.model.Float4
import com.tencent.filament.zplan.engine.FilamentViewerV2
import com.tencent.filament.zplan.scene.square.AddObjectEvent
import com.tencent.filament.zplan.scene.square.SquareCameraConfig
import com.tencent.filament.zplan.scene.xwconnect.handler.MiniHomeConnectFocusStateHandler
import com.tencent.filament.zplan.view.controller.AIAvatarNativeAPI
import com.tencent.filament.zplanservice.channel.CallbackN2C
import com.tencent.filament.zplanservice.channel.MessageChannel
import com.tencent.filament.zplanservice.channel.NativeMessageChannel
import com.tencent.filament.zplanservice.cpp.ZPlanFilamentDownloader
import com.tencent.filament.zplanservice.download.ZPlanAvatarService
import com.tencent.filament.zplanservice.pbjava.QQMCChannel
import com.tencent.filament.zplanservice.pbjava.QQReport
import com.tencent.filament.zplanservice.pbjava.sceneevent.SceneFocusState
import com.tencent.filament.zplanservice.util.ViewRenderer
import com.tencent.filament.zplanservice.util.log.FLog
import com.tencent.filament.zplanservice.util.log.ILogDelegate
import com.tencent.filament.zplanservice.util.mergeTo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import stubserver.GameServer
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class FilamentTest {
    private lateinit var activity: Activity

    /**
     * Runs before each test, so the failing so-loader that the JS app test registers is replaced
     * again before the next test starts.
     */
    @Before
    fun setUp() {
        GameServer.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        FilamentHostExample.setUp(activity)
    }

    /**
     * Checks before each round, so a condition that is already true returns at once. Otherwise it
     * runs up to 300 rounds of 20 ms shadow looper time plus 10 ms of sleep, about 3 s of real
     * time, then one last check that must pass.
     */
    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 300) {
            if (condition()) return
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        assertTrue("timed out", condition())
    }

    @Test
    fun theAvatarShowsAfterItsReloadAndRecordsAFrame() {
        val render = FilamentHostExample.avatar(activity)
        // The looping clip is fetched from the resource server, so loadAnimation gets its local
        // path.
        FilamentHostExample.playLooping(render, FilamentHostExample.fetch("action/body/1_1.gltf"), 1)
        val steps = CopyOnWriteArrayList<String>()
        render.updateAvatar(hashMapOf("body" to "/avatar/body.gltf"))
        render.reloadAvatar(object : com.tencent.filament.zplan.ReloadAvatarListener {
            override fun success(startupSteps: Map<String, com.tencent.filament.zplan.statistic.Step>) {
                steps.addAll(startupSteps.keys)
            }
        })
        // The listener adds all step names at once, so once delayFrame is there, reloadAvatar is
        // expected among them too.
        waitFor { steps.contains("delayFrame") }
        assertTrue(steps.contains("reloadAvatar"))
        val pixels = CopyOnWriteArrayList<Int>()
        render.recordFrame(object : IRecordFrame {
            override fun onRecordFrame(pixels2: ByteArray, width: Int, height: Int) {
                pixels.add(pixels2.size)
            }
        })
        waitFor { pixels.isNotEmpty() }
        // A frame is four bytes per pixel at the 320 by 480 surface from show: 320 × 480 × 4 =
        // 614400 bytes.
        assertEquals(320 * 480 * 4, pixels[0])
    }

    @Test
    fun theJsAppRunsQueuedCallsOnlyOnceItsLibraryHasLoaded() {
        val app = FilamentHostExample.jsApp(activity, FilamentHostExample.BASE + "app.js")
        app.startWithEntry("main")
        app.dispatch("tap", "{\"x\":1}", null)
        val calls = app.jsApp!!.calls
        // Index 1 is the viewport change carrying the 320 by 480 size from show. The other calls
        // are checked as a set, in any order.
        assertEquals("dispatch onViewportSizeChanged {\"width\":320,\"height\":480}", calls[1])
        assertTrue(calls.containsAll(listOf("attach", "startWithEntry main", "dispatch tap {\"x\":1}")))
        waitFor { calls.contains("dispatch __vSync null") }

        // The so-loader is replaced by one that reports failure with code 7, and an app started
        // after that is expected to have no jsApp.
        com.tencent.filament.zplanservice.proxy.core.ProxyManager.register(
            com.tencent.filament.zplanservice.proxy.api.IFilamentLoadSoProxy::class.java,
            object : com.tencent.filament.zplanservice.proxy.api.IFilamentLoadSoProxy {
                override fun loadSo(callbackRef: WeakReference<com.tencent.filament.zplanservice.proxy.listener.ILoadSoListener>) {
                    callbackRef.get()?.onComplete(false, false, 7, "no library")
                }
            })
        val failed = FilamentHostExample.jsApp(activity, FilamentHostExample.BASE + "app.js")
        failed.startWithEntry("main")
        assertEquals(null, failed.jsApp)
    }

    @Test
    fun theAiAvatarControllerMakesItsNativeApiOnItsViewerThread() {
        val controller = FilamentHostExample.aiAvatar()
        // nativeAPI is expected to be an AIAvatarNativeAPI and the same object as
        // nativeAIAvatarNativeAPI.
        assertTrue(controller.nativeAPI is AIAvatarNativeAPI)
        assertEquals(controller.nativeAIAvatarNativeAPI, controller.nativeAPI)
        // An avatar's resource directory: an existing one is prepared, a missing one fails.
        val results = java.util.concurrent.CopyOnWriteArrayList<String>()
        // Replaces the printing listener that aiAvatar set, so results are collected as request id
        // and result.
        controller.loadAvatarListener = object : com.tencent.filament.zplan.view.controller.GYFZPlanController.LoadAvatarListener {
            override fun onSetAvatarResult(result: Int, requestId: Int) { results.add("$requestId:$result") }
        }
        // Each request is awaited before the next so results stay in request order: 0 for the
        // existing files directory, -1 for the missing one.
        controller.setAvatarWithResourceDirectory(activity.filesDir.path, 1)
        waitFor { results.size == 1 }
        controller.setAvatarWithResourceDirectory(File(activity.filesDir, "missing").path, 2)
        waitFor { results.size == 2 }
        assertEquals(listOf("1:0", "2:-1"), results)
    }

    @Test
    fun actionsMakeAFaceAndABodyTrackThatLoop() {
        val face = FilamentHostExample.fetch("action/face/1_1.gltf")
        val body = FilamentHostExample.fetch("action/body/1_1.gltf")
        // The second action's body file is missing, so its track is expected to hold only the face
        // animation, while the first track holds both face and body.
        val group = FilamentAnimationHelper.trackGroupWithAnimations(
            arrayOf(ZPlanAction(face, body, "", ""), ZPlanAction(face, "/missing.gltf", "", "")), FilamentViewerV2()
        )!!
        val tracks = group.getTracks()
        assertEquals(2, tracks[0].getAnimations().size)
        assertEquals(1, tracks[1].getAnimations().size)
        // The group runs 2.0 s and track time wraps: 2.5 s maps to 2.5 − 2.0 = 0.5 s into the
        // track.
        assertEquals(2.0, group.getDuration(), 0.0)
        assertEquals(0.5, tracks[0].getAnimationAndTime(2.5).second, 1e-9)
        // No actions and no viewer give no group.
        assertEquals(null, FilamentAnimationHelper.trackGroupWithAnimations(arrayOf(), null))
    }

    @Test
    fun actionsAreFetchedByIdOnceAndAnUnknownOneGivesNoPath() = runBlocking {
        val service = ZPlanAvatarService(FilamentHostExample.BASE + "action")
        val first = FilamentAnimationHelper.fetchIdActionWithService(service, EnumUserGender.GENDER_MALE, 1)
        // The first fetch downloads, and the same id fetched again is expected to come from local
        // storage.
        assertTrue(File(first.faceAnimationGltfPath).readText().contains("smile"))
        assertEquals(FilamentHostExample.BASE + "action/body/1_1.gltf", first.bodyUrl)
        assertTrue(first.isDownloadFromNet())
        val again = FilamentAnimationHelper.fetchIdActionWithService(service, EnumUserGender.GENDER_MALE, 1)
        assertFalse(again.isDownloadFromNet())
        // A path the server lacks gives an empty face path instead of an exception.
        val unknown = FilamentAnimationHelper.fetchPathActionWithService(service, "face/9_1.gltf", "")
        assertEquals("", unknown.faceAnimationGltfPath)
    }

    @Test
    fun splitShadersAreFetchedForAGltfAndABrokenOrEmptyOneFails() = runBlocking {
        val template = FilamentHostExample.template
        val eyelash = FilamentHostExample.fetch("eyelash.gltf")
        // Unpacked shaders land under zplan in cacheDir, the download proxy's cache directory,
        // each named by its shader.
        fetchSplitShaderWithSlotAssetMapFetchShaderJob(null, eyelash, template)
        val unpacked = File(activity.cacheDir, "zplan").walkTopDown().filter { it.name == "eyelash.filamat" }.toList()
        assertEquals("filamat:eyelash", unpacked.single().readText())
        // A broken gltf and a missing one fail with different FetchFileException codes, each
        // checked as it stands.
        try {
            fetchSplitShaderWithSlotAssetMapFetchShaderJob(null, FilamentHostExample.fetch("broken.gltf"), template)
            fail()
        } catch (e: FetchFileException) {
            assertEquals(201022, e.code)
        }
        try {
            fetchSplitShaderWithSlotAssetMapFetchShaderJob(null, "/missing.gltf", template)
            fail()
        } catch (e: FetchFileException) {
            assertEquals(201023, e.code)
        }
        assertEquals("png:warm", File(fetchBootLutTexturePath(null, template)["warm"]!!).readText())
        try {
            // A zip the server lacks fails with an IOException whose message carries the 404
            // status.
            com.tencent.filament.zplan.avatar.ZPlanAvatarResourceHelper.fetchZipFileWithUrl(null, FilamentHostExample.BASE + "nothing.zip", template)
            fail()
        } catch (e: IOException) {
            assertTrue(e.message!!.contains("404"))
        }
    }

    @Test
    fun aNativeDownloadIsSavedAndReportedAndAMissingFileFails() {
        val logs = CopyOnWriteArrayList<String>()
        // The log delegate captures every message, and the finally block sets it back to null for
        // later tests.
        FLog.logDelegate = object : ILogDelegate {
            override fun printLog(logLevel: ILogDelegate.Level, tag: String, msg: String, tr: Throwable?) {
                logs.add(msg)
            }
        }
        try {
            val dir = File(activity.cacheDir, "native")
            // The header argument is JSON text. The saved name kawaii.glb follows the last-segment
            // naming of the IZplanFilamentDownloadProxy from setUp.
            ZPlanFilamentDownloader.download(FilamentHostExample.BASE + "kawaii.glb", dir.path, "{\"X-Id\":\"1\"}", 0)
            ZPlanFilamentDownloader.download(FilamentHostExample.BASE + "none.glb", dir.path, "{}", 0)
            // Results are seen only through log messages, so the test waits for both a success
            // line and a failure line; the failure line names the missing file.
            waitFor { logs.any { it.startsWith("onDownloadSuccess") } && logs.any { it.startsWith("onDownloadFail") } }
            assertEquals("glb:kawaii", File(dir, "kawaii.glb").readText())
            assertTrue(logs.single { it.startsWith("onDownloadFail") }.contains("none.glb"))
        } finally {
            FLog.logDelegate = null
        }
    }

    @Test
    fun theChannelHandlersAnswerConfigAndReportRequests() {
        val answers = CopyOnWriteArrayList<String>()
        val callback = object : CallbackN2C {
            override fun onResult(code: Int, data: ByteArray?) {
                // Decodes the answer bytes into ConfigAnswer's field 1, or writes a dash when no
                // data comes back.
                answers.add("$code " + (data?.mergeTo(FilamentHostExample.ConfigAnswer())?.value?.get() ?: "-"))
            }
        }
        MessageChannel.onEvent("qqmc.switch", QQMCChannel.QQMCSwitchRequest().apply { key.set("avatar.enable") }.toByteArray(), callback)
        MessageChannel.onEvent("qqmc.rawData", QQMCChannel.QQMCRawDataRequest().apply { key.set("avatar.config") }.toByteArray(), callback)
        // A null payload and an unknown event name are both expected to be answered -1 with no
        // data. All four answers arrive before onEvent returns, since nothing is awaited.
        MessageChannel.onEvent("qqmc.switch", null, callback)
        MessageChannel.onEvent("no.such", ByteArray(0), callback)
        // The 0 true answer follows from avatar.enable being true in remoteConfig, and the raw
        // data is the avatar.config value.
        assertEquals(listOf("0 true", "0 {\"lod\":2}", "-1 -", "-1 -"), answers)
        FilamentHostExample.reports.clear()
        // An empty report request is expected to reach the report proxy, which adds it to reports.
        MessageChannel.onEvent("qqreport.reportEvent", QQReport.QQReportRequest().toByteArray(), callback)
        assertEquals(1, FilamentHostExample.reports.size)
    }

    @Test
    fun theFocusHandlerSendsItsSceneToTheEngineWhileCreated() {
        // Cleared so single below sees only this test's message.
        NativeMessageChannel.posted.clear()
        val app = FilamentNativeAppV2305()
        // 42 is the scene address the handler is expected to put into the requests it sends.
        val handler = MiniHomeConnectFocusStateHandler(WeakReference(app), 42)
        handler.onCreate()
        app.dispatchEvent(MiniHomeConnectFocusStateHandler.EnterFocusStateEvent(
            SceneFocusState.EnterFocusStateRequest().apply { room_host_uin.set(7L) }))
        // After onCreate the enter event is sent as one message: its name first, then the request
        // bytes, which carry 42 as scene address and keep the event's host uin.
        val sent = NativeMessageChannel.posted.single()
        assertEquals("focusState.EnterFocusState", sent[0])
        val request = SceneFocusState.EnterFocusStateRequest().mergeFrom(sent[1] as ByteArray)
        assertEquals(42L, request.scene_address.get())
        assertEquals(7L, request.room_host_uin.get())

        val heard = CopyOnWriteArrayList<IZPlanBusinessEvent>()
        // An action registered for OnFocusStateEvent is expected to hear onFocusState exactly
        // once.
        app.register(ZPlanEventUtil.get(MiniHomeConnectFocusStateHandler.OnFocusStateEvent::class), object : IZPlanBusinessAction {
            override fun call(event: IZPlanBusinessEvent) {
                heard.add(event)
            }
        })
        handler.onFocusState(SceneFocusState.OnFocusStateEvent().apply { room_host_uin.set(7L) })
        assertEquals(1, heard.size)

        // After onDestroy the exit event sends nothing, so the count stays at one.
        handler.onDestroy()
        app.dispatchEvent(MiniHomeConnectFocusStateHandler.ExitFocusStateEvent(SceneFocusState.ExitFocusStateRequest()))
        assertEquals(1, NativeMessageChannel.posted.size)
    }

    @Test
    fun theSquareCameraKeepsItsAspectAndExposure() {
        val camera = SquareCameraConfig.getSquareCamera(1.5f)
        assertEquals(1.5f, camera.projection.aspect)
        assertEquals(100.0, camera.exposure.sensitivity, 0.0)
        assertEquals(0.008, camera.exposure.shutterSpeed, 0.0)
        assertEquals("SquareMapScene.EVENT_ON_ADD_OBJECT", AddObjectEvent(
            "a", com.tencent.filament.zplan.scene.square.ObjectType(), com.tencent.filament.zplan.scene.square.Location(),
            com.tencent.filament.zplan.scene.square.Size(1f, 2f), 0f).name)
    }

    @Test
    fun aColourSurvivesAParcelAndNamesItsTypeInJson() {
        val color = Color(Float4(1f, 0.5f, 0f, 1f), ColorType.LINEAR)
        val parcel = Parcel.obtain()
        color.writeToParcel(parcel, 0)
        // The read position has to go back to 0 after writing, or createFromParcel would start
        // past the written colour.
        parcel.setDataPosition(0)
        // The restored colour is a new object, so this check expects Color to compare by value.
        assertEquals(color, Color.CREATOR.createFromParcel(parcel))
        assertEquals("LINEAR", color.toJSON().getString("type"))
        assertEquals(EnumUserGender.GENDER_FEMALE, EnumUserGender.toGender(2))
    }

    @Test
    fun aViewIsDrawnAtItsConfiguredSize() {
        val view = TextView(activity).apply { text = "a longer label" }
        val renderer = ViewRenderer(view)
        // configure sets 40 by 20, and the measured width is forced to 40 even though the label is
        // longer. The byte count is 40 × 20 × 4 = 3200.
        renderer.configure(40, 20) {}
        renderer.draw()
        assertEquals(40, view.measuredWidth)
        assertEquals(40, renderer.getWidth())
        assertEquals(20, renderer.getHeight())
        assertEquals(40 * 20 * 4, renderer.getByteCount())
    }
}
