/*
 * Checks AppUtil, BitmapUtil, ClickFilter, the scaling helpers and the map extensions under
 * Robolectric, each test standing alone. The ABI test rewrites a static Build field, the click
 * test moves the shadow system clock, and the bitmap test writes into the app's cache folder.
 */
package com.tencent.videocut.utils

import android.graphics.Bitmap
import android.os.Build
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideocutUtilsTest {
    private val context: android.content.Context get() = org.robolectric.RuntimeEnvironment.getApplication()

    @Test
    fun arm64NeedsA64BitProcessOnAnArm64Cpu() {
        // With arm64 listed, the answer follows Process.is64Bit, so the test holds on both 32- and
        // 64-bit hosts; without it, or with a null context, the answer is false.
        ReflectionHelpers.setStaticField(Build::class.java, "SUPPORTED_64_BIT_ABIS", arrayOf("x86_64", "arm64-v8a"))
        assertEquals(android.os.Process.is64Bit(), AppUtil.isEnableArm64(context))
        ReflectionHelpers.setStaticField(Build::class.java, "SUPPORTED_64_BIT_ABIS", arrayOf("x86_64"))
        assertFalse(AppUtil.isEnableArm64(context))
        assertFalse(AppUtil.isEnableArm64(null))
    }

    @Test
    fun cropFillsTheTargetAndInsideFitsIt() {
        // Crop scales by the larger ratio: 400x200 into 100x100 scales by 0.5 to 200x100, offset
        // (200-100)/2 = 50; 50x150 scales by 2 to 100x300, offset (300-100)/2 = 100. A zero source
        // size gives the empty result.
        assertEquals(ScaleTypeResult(200, 100, 50, 0), calculateCenterCrop(400, 200, 100, 100))
        assertEquals(ScaleTypeResult(100, 300, 0, 100), calculateCenterCrop(50, 150, 100, 100))
        assertEquals(ScaleTypeResult(), calculateCenterCrop(0, 10, 10, 10))
        // Inside scales by the smaller ratio, 0.25, to 100x50, and (50-100)/2 = -25 centres the
        // short side.
        assertEquals(ScaleTypeResult(100, 50, 0, -25), calculateCenterInside(400, 200, 100, 100))
    }

    @Test
    fun clicksInsideTheIntervalAreDropped() {
        var clicks = 0
        val filter = ClickFilter(500, true) { clicks++ }
        val view = View(context)
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(10)) // a phone that has been up a while
        // The second click falls within 500 ms of the first and is dropped; 600 ms later the third
        // passes, so two reach the handler.
        filter.onClick(view)
        filter.onClick(view)
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(600))
        filter.onClick(view)
        assertEquals(2, clicks)
        filter.clearAnimation()
    }

    @Test
    fun collectionHelpersReturnChangedCopies() {
        val map = mapOf("a" to listOf(1))
        val added = map.insert("a", 2).insert("b", 3)
        assertEquals(mapOf("a" to listOf(1, 2), "b" to listOf(3)), added)
        // Deleting the last value under a key drops the key, and the original map stays unchanged.
        assertEquals(mapOf("a" to listOf(1, 2)), added.delete("b", 3))
        assertEquals(mapOf("a" to listOf(1)), map)
    }

    @Test
    fun aSavedBitmapReadsBackWithItsSize() {
        val bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)
        val file = BitmapUtil.saveBitmap(File(context.cacheDir, "shots/a.png").path, bitmap)!!
        assertTrue(file.length() > 0)
        assertEquals(30 to 20, BitmapUtil.getBitmapWidthAndHeight(file.path))
        assertEquals(0, BitmapUtil.getImageOrientationInfo(file.path).degree)
    }
}
