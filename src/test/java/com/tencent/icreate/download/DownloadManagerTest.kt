/*
 * Robolectric test of DownloadManager.downloadRes over a batch of three downloads: two files on
 * the pack host and one on a host that cannot resolve. The listener turns each callback into a
 * string in events. The test then polls, advancing the main looper and sleeping, until a finish
 * event arrives.
 */
package com.tencent.icreate.download

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {
    @Test
    fun resourcesAreSavedAndCountedAndAFailureIsReported() {
        stubserver.GameServer.start()
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "res").path + "/"
        val events = CopyOnWriteArrayList<String>()
        DownloadManager.downloadRes(listOf(
            DownloadEntity("https://sdk.packapi.example/native/pack/file/g1.zip", "g1.zip", dir),
            DownloadEntity("https://sdk.packapi.example/native/pack/file/g2.zip", "g2.zip", dir),
            DownloadEntity("https://no-such-host.invalid/x.zip", "x.zip", dir)
        ), 0, object : IMultiDownloadListener {
            override fun onProgress(progress: Float) {}
            override fun onFinish(successCount: Int) { events.add("finish $successCount") }
            override fun onCancel() { events.add("cancel") }
            override fun onFailure(downloadEntity: DownloadEntity, responseBody: String?, error: Throwable?) {
                events.add("failed ${downloadEntity.fileName}")
            }
        })
        // At most 500 rounds of 10 ms looper time plus 10 ms sleep, leaving as soon as finish
        // appears.
        for (i in 0 until 500) {
            if (events.any { it.startsWith("finish") }) break
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        assertTrue(events.toString(), events.contains("failed x.zip"))
        // finish must come last, so the failure for x.zip is reported before the batch ends, and
        // its count of 2 covers only the saved files.
        assertEquals(events.toString(), "finish 2", events.last())
        assertTrue(File(dir, "g1.zip").length() > 0)
        assertTrue(File(dir, "g2.zip").length() > 0)
    }
}
