/*
 * Robolectric tests of ProcessRender exports and of TemplateRender, all built from one RenderData
 * template parsed from JSON. The template has a 2000 ms clip of type 1 pointing at a cache file, a
 * 1000 ms clip of type 3, a LUT effect with a fade-in, and a play effect at half speed. The export
 * tests record failure, progress and done callbacks as strings in events and wait for them with
 * await. The TemplateRender tests inspect the cut session's render model, light asset and editor
 * directly. After each test, the licensed flag on TavCut is reset by reflection, so licenseForTest
 * in one test does not carry into the others.
 */
package com.tencent.icreate.render_process

import android.app.Application
import android.graphics.BitmapFactory
import android.os.Looper
import com.google.gson.Gson
import com.tencent.icreate.render.ICreateKit
import com.tencent.icreate.render.TemplateRender
import com.tencent.icreate.render.model.ClipsData
import com.tencent.icreate.render.model.RenderData
import com.tencent.icreate.render_register.entity.Licence
import com.tencent.tavcut.core.TavCut
import com.tencent.tavcut.core.render.builder.light.model.type.ClipType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.light.lightAssetKit.enums.AudioSourceType
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import java.io.File
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class RenderTest {
    /**
     * GameServer is started while app is set, so it runs before any later field or test uses it. A
     * new instance per test calls it every time.
     */
    private val app: Application = RuntimeEnvironment.getApplication().also { stubserver.GameServer.start() }
    private val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /**
     * The file holds plain text; the tests only follow its path through the template and the
     * export.
     */
    private val clip = File(app.cacheDir, "fight.mp4").apply { writeText("not a real video") }
    private val template = Gson().fromJson(
        """{"id":"t1","renderWidth":1280,"renderHeight":720,"coverTime":0.5,
        "clips":[{"type":1,"id":"c1","srcId":"${clip.path}","duration":2000},{"type":3,"id":"c2","duration":1000}],
        "effects":[{"type":"LUT","id":"lut.png","name":"lutA","fadeIn":true,"fadeInDuration":500,"duration":3000},
                   {"type":"play","id":"1","start":500,"duration":500,"speed":0.5}]}""", RenderData::class.java
    )

    @After
    fun unlicense() {
        TavCut::class.java.getDeclaredField("licensed").apply { isAccessible = true }.setBoolean(TavCut, false)
    }

    /**
     * Checks done up to 500 times, advancing the main looper 10 ms and sleeping 10 ms between
     * checks. The final check makes a timeout fail the test.
     */
    private fun await(done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    /**
     * Returns the render it used, so a caller can cancel that same export right after it starts.
     */
    private fun export(render: ProcessRender = ProcessRender()) = render.also {
        it.export(app, Licence("license.mdnf.lic", "lightsdk_MDNF", "MDNF"), template,
            { msg -> events.add("failed $msg") }, { status, progress -> events.add("progress $status $progress") },
            { video, cover -> events.add("done $video $cover") })
    }

    @Test
    fun anExportGoesThroughTheRenderServiceAndStopsAtTheLicenceCheck() {
        export()
        await { events.any { it.startsWith("failed") } }
        assertEquals("progress 0 0.0", events.first())
        assertEquals("failed not licensed: no licence can be verified here", events.last())
        // Stopping at the licence check leaves the export directory empty.
        assertTrue(File(ICreateKit.exportDir).list()!!.isEmpty())
    }

    @Test
    fun behindTheLicenceTheVideoAndCoverAreWrittenAndACancelBeforeConnectingStopsIt() {
        TavCut.licenseForTest()
        // Cancelling at once, before the render service connects, must suppress every callback
        // even after 500 ms of looper time.
        export().cancelExport()
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(events.isEmpty())

        export()
        await { events.any { it.startsWith("done") } }
        // The done event reads "done video cover", so dropping the first word leaves the two
        // paths.
        val (video, cover) = events.last().split(" ").drop(1)
        // The video file holds JSON whose first clip path is the source clip's path.
        assertEquals(clip.path, org.json.JSONObject(File(video).readText()).getJSONArray("clips").getJSONObject(0).getString("path"))
        // The name is iCreate-, the template id t1, then a group of eight digits and a group of
        // six.
        assertTrue(video.matches(Regex(".*/gameCut/export/iCreate-t1-\\d{8}-\\d{6}\\.mp4")))
        // The cover is 1280 pixels wide, the template's renderWidth.
        assertEquals(1280, BitmapFactory.decodeFile(cover).width)
    }

    @Test
    fun aTemplateRendersItsClipsEffectsAndLutFadeIntoTheSession() {
        ICreateKit.init(app)
        val render = TemplateRender()
        render.render(template)
        // Model durations are in microseconds: the three video pieces sum to 2,000,000, the 2000
        // ms of c1, and c2 of type 3 becomes a 1,000,000 PHOTO.
        val clips = render.getCutSession().renderModel!!.clipsAssets
        // The slow-motion effect cuts the first clip at 0.5 s and again 0.25 s later, at half speed.
        assertEquals(listOf(500_000L, 250_000L, 1_250_000L, 1_000_000L), clips.map { it.duration })
        // Only the middle, slowed piece carries speed 0.5.
        assertEquals(0.5f, clips[1].speed)
        assertEquals(listOf(ClipType.VIDEO, ClipType.VIDEO, ClipType.VIDEO, ClipType.PHOTO), clips.map { it.type })
        val lutDir = File(ICreateKit.templateResDir, "lutA")
        // The LUT effect is unpacked under its name lutA: a folder whose CustomRender.json names
        // lut.png, with lutA.zip beside it.
        assertTrue(File(lutDir, "CustomRender.json").readText().contains("\"lut\": \"lut.png\""))
        assertTrue(File(ICreateKit.templateResDir, "lutA.zip").exists())
        val script = File(ICreateKit.templateResDir, "lutA.js").readText()
        // The generated script must use template.uniformJson and must not contain the text _CODE].
        // It must also compile as ES6 under Rhino, where compileString throws on a syntax error.
        assertTrue(script.contains("template.uniformJson") && !script.contains("_CODE]"))
        org.mozilla.javascript.Context.enter().apply { languageVersion = org.mozilla.javascript.Context.VERSION_ES6 }
            .use { it.compileString(script, "lutA.js", 1, null) }
        // Exactly one child of the light asset has a component whose class is CustomGraph.
        assertEquals(1, render.getCutSession().lightAsset.children.count { e -> e.components.any { it.javaClass.simpleName == "CustomGraph" } })
    }

    @Test
    fun theEditorChangesAClipsTimesAndTheVolumes() {
        ICreateKit.init(app)
        val render = TemplateRender()
        render.render(template)
        render.changeClipData(listOf(ClipsData(type = 1, id = "c1", duration = 400, srcStart = 100)))
        // c1 cut to 400 ms from srcStart 100 gives a first asset of 400,000 microseconds.
        assertEquals(400_000L, render.getCutSession().renderModel!!.clipsAssets[0].duration)
        // The first value becomes the clip's originVolume and the second the BGM volume.
        render.changeVolume(0.3f, 0.7f)
        assertEquals(0.3f, render.getCutSession().renderModel!!.clipsAssets[0].originVolume)
        assertEquals(0.7f, render.getCutSession().volumes[AudioSourceType.BGM])
    }

    @Test
    fun aStickerIsAddedFoundUpdatedAndDeleted() {
        ICreateKit.init(app)
        val render = TemplateRender()
        render.render(template)
        // The sticker id names a file in templateResDir, so that file is written before the effect
        // is added.
        File(ICreateKit.templateResDir, "star.pag").writeText("a sticker")
        val sticker = Gson().fromJson("""{"type":"sticker","id":"star.pag","start":500,"duration":1000,
            "layers":{"texts":[{"index":0,"value":"GG"}]},"ext":{"stickerId":"s1"}}""", com.tencent.icreate.render.model.EffectData::class.java)
        val editor = render.getEditor()
        val entity = editor.addEffect(sticker)
        assertEquals(entity, editor.findEntity(entity.id))
        // updateEffect takes the entity id, the old data and the new data, and returns the same
        // entity.
        assertEquals(entity, editor.updateEffect(entity.id, sticker, sticker.copy(duration = 2000)))
        editor.deleteEffect(entity.id)
        // The lookup uses s1, the stickerId from ext, rather than entity.id.
        assertEquals(null, editor.findEntity("s1"))
    }
}
