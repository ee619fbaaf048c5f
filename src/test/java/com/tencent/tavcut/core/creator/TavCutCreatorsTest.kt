/*
 * Checks the builders that turn paths, bytes and times into renderer clip sources, components and
 * entities. It also checks that TavCutTracing counts and averages finished spans.
 */
package com.tencent.tavcut.core.creator

import com.tencent.tavcut.core.render.builder.light.model.type.ClipType
import com.tencent.tavcut.core.report.TavCutTracing
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.light.lightAssetKit.components.EntityIdentifier
import org.light.lightAssetKit.components.TimeOffset
import org.light.lightAssetKit.components.TimeRange
import org.light.lightAssetKit.enums.PAGScaleMode
import org.light.lightAssetKit.enums.ReplaceType
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TavCutCreatorsTest {
    @Test
    fun clipSourcesCarryWhatTheRendererReads() {
        // A TimeRange of (2000, 5000) becomes startOffset 2000 and duration 5000.
        val video = ClipSourceCreator.createVideoClipSource("/v.mp4", TimeRange(2_000, 5_000))
        val other = ClipSourceCreator.createVideoClipSource("/v.mp4", TimeRange(0, 1))
        // Each source gets its own uuid, which doubles as its sourceId.
        assertNotEquals(video.uuid, other.uuid)
        assertEquals(video.uuid, video.sourceId)
        assertEquals(2_000L, video.startOffset)
        assertEquals(5_000L, video.duration)
        assertEquals(ClipType.VIDEO, video.type)
        // The matrix is the 3x3 identity stored row by row.
        assertEquals(listOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f), video.matrix)
        // A video source carries an empty byte array; a photo source carries its bytes, 3 here.
        assertEquals(0, video.byteArray.size())

        val photo = ClipSourceCreator.createPhotoClipSource("key", byteArrayOf(1, 2, 3), TimeRange(0, 100))
        assertEquals(ClipType.PHOTO, photo.type)
        assertEquals(3, photo.byteArray.size())
    }

    @Test
    fun componentsKeepTheirNamesAndReplacementRules() {
        assertEquals("bgm", ComponentCreator.createEntityIdentifier("bgm").name)
        // Local helper that returns the replace type of the first replacement for the given usage
        // and layer counts.
        fun replaceType(usage: Int, layers: Int) =
            ComponentCreator.createEffectPAGAsset("fx", PAGScaleMode.Zoom, 2, usage, layers).replacement[0].replaceType
        // From these cases: (1,1) and (2,1) give FilterReplacement; (2,2) and (0,5) give Image.
        assertEquals(ReplaceType.FilterReplacement, replaceType(1, 1))
        assertEquals(ReplaceType.Image, replaceType(2, 2))
        assertEquals(ReplaceType.Image, replaceType(0, 5))
        assertEquals(ReplaceType.FilterReplacement, replaceType(2, 1))
        val transition = ComponentCreator.createTransition("t", 300)
        // A transition always spans indices 0 and 1 in these builds.
        assertEquals(0 to 1, transition.firstIndex to transition.lastIndex)
    }

    @Test
    fun entitiesAreNamedAndNestedWithTheirTimes() {
        val lut = EntityCreator.createEntity("lut", listOf(ComponentCreator.createLutFilter("l", 0.5f)))
        assertEquals("lut", lut.getComponent(EntityIdentifier::class.java)!!.name)
        // Wraps lut as the only child and adds a TimeOffset from 1000 for 2000.
        val timed = EntityCreator.createEntity(lut, 1_000, 2_000)
        assertEquals(listOf(lut), timed.children)
        val offset = timed.getComponent(TimeOffset::class.java)!!
        assertEquals(1_000L to 2_000L, offset.startOffset to offset.duration)
        assertEquals("transition", EntityCreator.createDefaultTransitionEntity().getComponent(EntityIdentifier::class.java)!!.name)
    }

    @Test
    fun tracingAveragesTheFinishedSpans() {
        val tracing = TavCutTracing("export")
        // With no finished span, the count and the average are both 0.
        assertEquals("export: totalCount: 0, average: 0us", tracing.print())
        tracing.start()
        tracing.start()
        // Two starts followed by two ends count as a single finished span.
        tracing.end()
        tracing.end()
        assertTrue(tracing.print().startsWith("export: totalCount: 1, average: "))
    }
}
