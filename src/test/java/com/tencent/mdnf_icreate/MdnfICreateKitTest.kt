/*
 * Exercises the game-facing kit against the stub server. Setup fetches the config with a listener
 * whose user id each test can switch. Every request is answered by a Unity message tagged with the
 * request's identifier, which reply polls for. A fight is faked as a video file plus an event JSON
 * handed to stopRecorder, after which the tests assert the store's kept entries, scores and
 * moments checks. Share and sign-in flows start platform activities that bringUpStarted launches
 * by hand, and teardown undoes the licence flag and stub properties a test may have set.
 */
package com.tencent.mdnf_icreate

import android.os.Looper
import com.tencent.mdnf_icreate.config.GlobalConfig
import com.tencent.mdnf_icreate.database.AICVideoRecord
import com.tencent.mdnf_icreate.database.AICreateDBManager
import com.tencent.mdnf_icreate.database.FType
import com.tencent.mdnf_icreate.event.RecorderCheck
import com.tencent.mdnf_icreate.utils.DateUtils
import com.tencent.tavcut.core.TavCut
import com.tencent.tmgp.dnftest.DNFMainActivity
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class MdnfICreateKitTest {
    private lateinit var activity: DNFMainActivity
    /**
     * JUnit builds a new instance for each test, so each test gets its own kit and state list.
     */
    private val kit = MdnfICreateKit()
    private val states = mutableListOf<String>()
    /**
     * Read on every loginUserID call, so changing it mid-test switches whose fights the store
     * returns.
     */
    private var user = "player-1"
    private val dir get() = activity.cacheDir

    @Before
    fun setup() {
        stubserver.GameServer.start()
        activity = Robolectric.buildActivity(DNFMainActivity::class.java).setup().get()
        // reply scans every Unity message, so messages from earlier tests are cleared before this
        // setup sends any.
        UnityPlayer.messages.clear()
        RecorderCheck.reset()
        GlobalConfig.setDebugMode(false)
        kit.setupSDK("89", object : IAICreateAppInterface {
            override fun onRecorderStateChanged(data: String) {
                states.add(data)
            }

            override fun loginUserID() = user
        })
        // Gives the config fetch time to finish before a test asserts on it.
        idle(300)
    }

    @After
    fun teardown() {
        // licenseForTest sets this private flag; it is cleared so a licence does not carry into
        // the next test.
        TavCut::class.java.getDeclaredField("licensed").apply { isAccessible = true }.setBoolean(TavCut, false)
        // Setting these properties before setupSDK changes how the stub serves the config; left
        // set, they would keep the SDK off or in debug for later tests.
        System.clearProperty("stub.icreateEnable")
        System.clearProperty("stub.icreateDebug")
    }

    private fun idle(ms: Long) {
        // Runs for ms of wall time in steps of 10 ms of looper time plus 10 ms of sleep, so posted
        // main-thread work and background threads both move on; idle(300) gives at most 30 steps.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** The reply to Unity for the request id, waited for. */
    private fun reply(id: String): String {
        // Up to 600 rounds of idle(10), about 6 s. Old replies stay in the list, so ids must be
        // unique within a test.
        repeat(600) {
            UnityPlayer.messages.firstOrNull { it.contains("\"identifier\":\"$id\"") }?.let { return it }
            idle(10)
        }
        throw AssertionError("no reply for $id in ${UnityPlayer.messages}")
    }

    private fun fight(name: String, type: String, events: Int): Pair<File, File> {
        val video = File(dir, "$name.mp4").apply { writeText("video") }
        // Event n starts at n*1000 and ends 500 later: with events = 2 the list is e1 from 1000 to
        // 1500 and e2 from 2000 to 2500, and 0 gives an empty array.
        val list = (1..events).joinToString(",") { """{"id":"e$it","hero":"h","beginTime":${it * 1000},"endTime":${it * 1000 + 500}}""" }
        val event = File(dir, "$name.json").apply { writeText("""{"type":"$type","events":[$list]}""") }
        return video to event
    }

    private fun stop(fight: Pair<File, File>) {
        // The event file reaches the kit through eventFilePath; the 800 ms idle lets scoring and
        // storing finish.
        kit.stopRecorder(fight.first.path, """{"eventFilePath":"${fight.second.path}"}""")
        idle(800)
    }

    @Test
    fun setupFetchesTheConfigAndTheServerCanTurnTheSdkOff() {
        assertTrue(kit.isEnable())
        assertTrue(File(com.tencent.icreate.render.ICreateKit.getTemplateResDir()).isDirectory)
        assertEquals(listOf("user_info", "video.create"), GlobalConfig.getDouYinSharePermissions())

        // With the stub serving the SDK as off, a second setup with no listener turns the kit off,
        // and a generate request is refused with -409.
        System.setProperty("stub.icreateEnable", "false")
        kit.setupSDK("89", null)
        idle(500)
        assertFalse(kit.isEnable())
        kit.generateMomentsVideos(1, "{}", "off")
        assertTrue(reply("off").contains("-409"))
    }

    @Test
    fun aFightWithEventsIsScoredAndKeptAndOneWithoutIsDropped() {
        kit.checkMomentsResult(1, "{}", "before")
        assertTrue(reply("before").contains("\"value\":\"false\""))
        stop(fight("fight1", "single_pvp", 4))
        kit.checkMomentsResult(1, "{}", "after")
        assertTrue(reply("after").contains("\"value\":\"true\""))
        // The four-event fight is kept with score 40; the window runs from 1 ms to a second ahead,
        // so it covers any fight stored so far.
        val kept = AICreateDBManager.findEntriesByType(activity, FType.PVP, 1, System.currentTimeMillis() + 1000)
        assertEquals(listOf(40), kept.map { it.score })
        // Each player keeps their own fights, also when one logs in again.
        user = "player-2"
        assertEquals(0, AICreateDBManager.findEntriesByType(activity, FType.PVP, 1, System.currentTimeMillis() + 1000).size)
        user = "player-1"
        assertEquals(listOf(40), AICreateDBManager.findEntriesByType(activity, FType.PVP, 1, System.currentTimeMillis() + 1000).map { it.score })

        // A fight without events is not kept, and its video file is deleted.
        val empty = fight("fight2", "single_pvp", 0)
        stop(empty)
        kit.checkMomentsResult(1, "{}", "empty")
        assertTrue(reply("empty").contains("\"value\":\"false\""))
        assertFalse(empty.first.exists())
    }

    @Test
    fun lastWeeksBestFightsMakeAMultiVideoRequestAndAMissingTypeIsRefused() {
        // One hour after the first bound of last week's window, so the three inserted fights,
        // scored 10, 20 and 30, fall inside last week.
        val lastWeek = DateUtils.calLastWeekDate().first + 3600_000
        for (i in 1..3) {
            val (video, event) = fight("old$i", "single_pvp", i)
            AICreateDBManager.insertRecordByType(activity, AICVideoRecord(FType.PVP, 10 * i, video.path, event.path, startTime = lastWeek))
        }
        kit.checkMomentsResult(2, """{"type":"multiple_pvp"}""", "multi")
        assertTrue(reply("multi").contains("\"value\":\"true\""))
        // Only PVP fights were stored, so the dungeon type finds nothing, and request type 7 is
        // answered false.
        kit.checkMomentsResult(2, """{"type":"multiple_dungeon"}""", "dungeon")
        assertTrue(reply("dungeon").contains("\"value\":\"false\""))
        kit.checkMomentsResult(7, "{}", "unknown")
        assertTrue(reply("unknown").contains("\"value\":\"false\""))

        // Without the test licence, generating stops with a not licensed reply.
        kit.generateMomentsVideos(2, """{"type":"multiple_pvp"}""", "gen")
        assertTrue(reply("gen").contains("not licensed"))
    }

    @Test
    fun behindTheLicenceTheHighlightComesBackWithItsVideoAndCover() {
        TavCut.licenseForTest()
        stop(fight("fight3", "single_dungeon", 3))
        kit.generateMomentsVideos(1, "{}", "gen")
        // The reply wraps its JSON in parentheses and carries value as a JSON string, so it is
        // parsed twice: first the outer object, then value.
        val value = JSONObject(JSONObject(reply("gen").substringAfter("(").removeSuffix(")")).getString("value"))
        val video = value.getJSONArray("momentsVideos").getJSONObject(0)
        // The three-event dungeon fight comes back as highlight 6 with content id c-6.
        assertEquals("highlight 6", video.getString("title"))
        assertTrue(File(video.getString("videoPath")).exists())
        assertTrue(File(video.getString("coverPath")).exists())
        assertEquals("c-6", video.getString("shareContentId"))
    }

    @Test
    fun aCancelBeforeTheRenderEndsTheCreationWithoutAReply() {
        TavCut.licenseForTest()
        stop(fight("fight4", "single_pvp", 2))
        kit.generateMomentsVideos(1, "{}", "gen")
        // Cancelling right after the request means no reply with the gen identifier appears, even
        // after 2.5 s.
        kit.cancelCreationRequest()
        idle(2500)
        assertTrue(UnityPlayer.messages.none { it.contains("\"gen\"") })
    }

    @Test
    fun theSmallCallsShowToastDebugAndCleanTheCache() {
        kit.showToast("saved")
        assertEquals("saved", ShadowToast.getTextOfLatestToast())
        // Debug mode is switched on by the string 1.
        kit.setDebugMode("1")
        assertTrue(GlobalConfig.isDebug())
        stop(fight("fight5", "single_pvp", 1))
        kit.checkMomentsResult(1, "{}", "debug")
        assertTrue(reply("debug").contains("true"))
        // A stray file in the export dir; cleanCache works in the background, hence the idle
        // before checking that the file is gone.
        val export = File(com.tencent.icreate.render.ICreateKit.getExportDir()).apply { File(this, "old.mp4").writeText("x") }
        kit.cleanCache()
        idle(300)
        assertFalse(File(export, "old.mp4").exists())
    }

    @Test
    fun whenTheServerAsksForDebugDataTheTestZipFillsTheStore() {
        val zip = File(activity.getExternalFilesDir(null), "test.zip")
        // Seven PVP event files and three dungeon ones, plus ten videos, each entry holding only
        // {}.
        val events = listOf("919CCBE921_绝地翻盘", "919CCBE921_超强伤害", "919CCBE921_完美压制", "919CCBE921_制胜一击",
            "919CCBE921_破招反击", "919CCBE921_浮空连击", "919CCBE921_普通连击").map { "240709_$it.json" } +
            listOf("791538BA8B_pororo", "78080AD61A_onecoin", "76AA925F01_onecoin").map { "240715_${it}_Dungeon.json" }
        ZipOutputStream(zip.outputStream()).use {
            for (name in events + (1..10).map { i -> "3min($i).mp4" }) {
                it.putNextEntry(ZipEntry(name))
                it.write("{}".toByteArray())
            }
        }
        // With the stub's debug flag set, setup unpacks the zip beside itself and deletes it.
        System.setProperty("stub.icreateDebug", "true")
        kit.setupSDK("89", null)
        idle(1000)
        assertFalse(zip.exists())
        assertTrue(File(zip.parentFile, "3min(1).mp4").exists())
        // The mock fights of six days ago: seven PVP ones, all kept when that was last week; in
        // this week only the best three stay.
        val sixDaysAgo = System.currentTimeMillis() - 6 * 86400000L
        val kept = AICreateDBManager.findEntriesByType(activity, FType.PVP, sixDaysAgo - 1000, System.currentTimeMillis())
        assertEquals(if (sixDaysAgo <= DateUtils.calLastWeekDate().second) 7 else 3, kept.size)
    }

    @Test
    fun aMockAfterAnUpdateFillsTheStoreFromTheShippedDemoData() {
        // The lastUpdateTime is changed and the package reinstalled, so mock sees an update and
        // copies the demo data.
        val info = activity.packageManager.getPackageInfo(activity.packageName, 0).apply { lastUpdateTime = 1765800000000 }
        Shadows.shadowOf(activity.packageManager).installPackage(info)
        kit.setMainActivity(activity)
        kit.mock()
        idle(1000)
        assertEquals("copy demo assets success.", ShadowToast.getTextOfLatestToast())
        assertTrue(File(activity.getExternalFilesDir(null), "3min(10).mp4").exists())
        val sixDaysAgo = System.currentTimeMillis() - 6 * 86400000L
        val kept = AICreateDBManager.findEntriesByType(activity, FType.PVP, sixDaysAgo - 1000, System.currentTimeMillis())
        // The first kept entry's event file holds an events array, so the copied demo data reads
        // as fights.
        assertTrue(kept.isNotEmpty() && File(kept[0].event).readText().contains("\"events\""))
    }

    private fun install(pkg: String) {
        // A PackageInfo with its ApplicationInfo makes the shadow package manager report the
        // package as installed.
        Shadows.shadowOf(activity.packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = pkg
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = pkg }
        })
    }

    /** The system brings up the activity the code started last, as the platform app answers to it. */
    private fun bringUpStarted() {
        var intent: android.content.Intent? = null
        // Polls up to 300 times for the next started intent, idling 10 ms after each miss; once it
        // is found, the remaining rounds do nothing.
        repeat(300) { if (intent == null) { intent = Shadows.shadowOf(activity.application).nextStartedActivity; idle(10) } }
        intent!!
        // Launches the started activity class with its intent and runs it through setup, so its
        // creation handles the intent as the platform app's answer.
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(android.app.Activity::class.java), intent).setup()
        idle(300)
    }

    /**
     * Each access rewrites clip.mp4, so the file exists whenever content is built.
     */
    private val clip get() = File(dir, "clip.mp4").apply { writeText("video bytes") }
    /**
     * extra is spliced inside extraParams, so it must begin with a comma, as the publish test's
     * cover path and content id do.
     */
    private fun content(extra: String = "") = """{"videoPaths":["${clip.path}"],"mediaType":0,"extraParams":{"shortTitle":"t","androidProviderName":"tmsdk_wifi_file_provider"$extra}}"""

    @Test
    fun aShareNeedsThePlatformAppAndItsAnswerComesBackThroughItsActivity() {
        // Before the package is installed the share replies -206. Once it is installed, a
        // brought-up answer with nothing queued replies -202, and answerNextWith turns the next
        // one into a success.
        kit.shareVideo("SharePlatformDouyin", content(), "missing")
        assertTrue(reply("missing").contains("-206"))
        install("com.ss.android.ugc.aweme")
        kit.shareVideo("SharePlatformDouyin", content(), "cancelled")
        bringUpStarted()
        assertTrue(reply("cancelled").contains("-202"))
        com.bytedance.sdk.open.douyin.DouYinOpenApiFactory.answerNextWith("c")
        kit.shareVideo("SharePlatformDouyin", content(), "shared")
        bringUpStarted()
        assertTrue(reply("shared").contains("douyin share success"))
        install("com.xingin.xhs")
        // The second platform's share replies -202 without any activity being brought up.
        kit.shareVideo("SharePlatformXhs", content(), "note")
        assertTrue(reply("note").contains("-202"))
    }

    @Test
    fun anAccountIsBoundWithTheSignInsCodeListedAndUnbound() {
        install("tv.danmaku.bili")
        // A sign-in with no queued code replies -888; a queued code comes back with the platform's
        // prefix.
        kit.authorizePlatform(1, "SharePlatformBilibili", "{}", "refused")
        bringUpStarted()
        assertTrue(reply("refused").contains("-888"))
        com.bilibili.lib.accountoauth.OAuthManager.answerNextWith("code-1")
        kit.authorizePlatform(1, "SharePlatformBilibili", "{}", "bound")
        bringUpStarted()
        assertTrue(reply("bound").contains("bilibili-code-1"))
        install("com.ss.android.ugc.aweme")
        com.bytedance.sdk.open.douyin.DouYinOpenApiFactory.answerNextWith("code-2")
        kit.authorizePlatform(1, "SharePlatformDouyin", "{}", "douyin")
        bringUpStarted()
        assertTrue(reply("douyin").contains("douyin-code-2"))

        // Passing 2 with the bound account id answers {}, after which the call with 0 lists no
        // accounts for that platform.
        kit.authorizePlatform(2, "SharePlatformBilibili", """{"accountId":"bilibili-code-1"}""", "unbound")
        assertTrue(reply("unbound").contains("{}"))
        kit.authorizePlatform(0, "SharePlatformBilibili", "{}", "listed")
        assertTrue(reply("listed").contains("""authorizeAccounts\":[]"""))
    }

    @Test
    fun aPublishUploadsTheVideoAndCoverThenPublishesThem() {
        // A missing file replies -204; an uploaded one replies with a path built from the user id
        // and the file name.
        kit.uploadFile(File(dir, "none.mp4").path, "none")
        assertTrue(reply("none").contains("-204"))
        kit.uploadFile(clip.path, "upload")
        assertTrue(reply("upload").contains("icreate/YOUR_COS_BUCKET/player-1/clip.mp4"))
        val cover = File(dir, "cover.jpg").apply { writeText("cover") }
        // Cleared so that single() proves the publish sent exactly one request.
        stubserver.GameServer.icreatePublished.clear()
        kit.publishVideo("""[{"platform":"SharePlatformBilibili","accountId":"a1"}]""",
            content(""","coverPath":"${cover.path}","contentId":"c1""""), "publish")
        assertTrue(reply("publish").contains("platform publish success"))
        val sent = stubserver.GameServer.icreatePublished.single()
        // The cover is uploaded first and sent to publish as its cos: path.
        assertEquals("cos:icreate/YOUR_COS_BUCKET/player-1/cover.jpg", sent.getString("cover"))
    }
}
