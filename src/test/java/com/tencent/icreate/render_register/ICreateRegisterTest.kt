/*
 * Checks engine registration end to end against the stub server, and the download progress panel,
 * under Robolectric. The registration test clears the singleton's hasRegister flag and registers
 * with a licence and no panel. It then pumps the main looper until a callback has written to the
 * shared list. Last, it checks the unpacked library, the assets directory handed to TavCut and the
 * absent licence path.
 */
package com.tencent.icreate.render_register

import android.os.Looper
import com.tencent.icreate.render_register.entity.Licence
import com.tencent.icreate.render_register.lightsdk.LightRegConfig
import com.tencent.tavcut.core.TavCut
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class ICreateRegisterTest {
    @Test
    fun theEngineLibrariesAreFetchedUnpackedAndLoadedWithoutALicence() {
        stubserver.GameServer.start()
        // Each test is a new process: an earlier test's registration is forgotten.
        ICreateRegister::class.java.getDeclaredField("hasRegister").apply { isAccessible = true }.setBoolean(ICreateRegister, false)
        val context = RuntimeEnvironment.getApplication()
        val config = LightRegConfig.Builder(context)
            .setLicence(Licence("license.mdnf.lic", "lightsdk_MDNF", "MDNF"))
            .setShowPanel(false)
            .build()
        // Callbacks may write from other threads while the loop below reads, so a copy-on-write
        // list keeps those reads consistent.
        val results = CopyOnWriteArrayList<String>()
        ICreateRegister.register(context, config, { results.add("failed $it") }, { results.add("finish $it") })
        // Up to 500 rounds of 10 ms of looper time plus 10 ms of real sleep, about 5 s, stop at
        // the first callback; the sleep gives the background fetch real time to run.
        for (i in 0 until 500) {
            if (results.isNotEmpty()) break
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        // An exact list, so a failure callback before or alongside the finish also fails the test.
        assertEquals(listOf("finish true"), results)
        val dir = File(ICreateRegister.getLightAssetsDir(context))
        assertTrue(File(dir, "liblight-sdk.so").exists())
        assertEquals(dir.path, TavCut.lightAssetsDir)
        // The licence asset is not shipped: it is not copied and the engine is not initialised.
        assertNull(TavCut.licencePath)
    }

    @Test
    fun theProgressPanelShowsTheDownloadShare() {
        val activity = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val panel = com.tencent.icreate.render_register.view.DefaultDownloadingDialog(activity)
        assertTrue(panel.show())
        // Half progress shows as 50% at the end of the description text.
        panel.updateProgress(0.5f)
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        val text = dialog.findViewById<android.widget.TextView>(com.tencent.mdnf_icreate.R.id.description_tv)
        assertEquals("渲染资源下载中50%", text!!.text.toString())
        assertTrue(panel.dismiss())
        assertTrue(!dialog.isShowing)
    }
}
