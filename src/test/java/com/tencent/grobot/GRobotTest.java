/*
 * Checks the GRobot host-side pieces under Robolectric: pack lookup through two loader versions,
 * the HTTPS helper, voice input and output, log reporting into a Hippy page, and a dialog base
 * class. Results from asynchronous callbacks collect in got. awaitGot alternates main-looper time
 * with real sleeps until enough results have arrived. System properties read by the server switch
 * its answers for a single request and are cleared in finally blocks, so they do not leak into
 * other tests.
 */
package com.tencent.grobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.tencent.grobot.gcloud.GVoiceManager;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.pack.PackLoaderV1;
import com.tencent.grobot.pack.PackLoaderV2;
import com.tencent.grobot.pack.PackageInfo;
import com.tencent.grobot.system.HTTPS;
import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.tmgp.dnftest.DNFMainActivity;
import com.tencent.up.nb.core.NBBaseContainer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import hostshadows.ShadowVoiceEngine;

@RunWith(RobolectricTestRunner.class)
public class GRobotTest {
    /**
     * Copy-on-write because HTTP and voice callbacks may add from worker threads while awaitGot
     * reads the size.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();

    @Before
    public void servers() throws Exception {
        stubserver.GameServer.start();
    }

    /**
     * Waits up to 500 rounds of 10 ms looper time plus 10 ms sleep, then fails with the collected
     * results as the message. A count of 0 passes at once without running the loop.
     */
    private void awaitGot(int count) throws InterruptedException {
        for (int i = 0; i < 500 && got.size() < count; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(got.toString(), got.size() >= count);
    }

    /**
     * The ids are set before the activity exists so the host lifecycle can use them. After 3 s of
     * looper time past the first resume, the test polls up to about 3 s of real time for the
     * grobot folder to hold exactly one entry.
     */
    @Test
    public void hostLifecyclePreloadsThePackAfterTheFirstResume() throws Exception {
        GRobot.setIds("game1", "user1", false);
        ActivityController<DNFMainActivity> controller = Robolectric.buildActivity(DNFMainActivity.class).setup();
        File pack = new File(controller.get().getFilesDir(), "grobot");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int i = 0; i < 300 && (pack.list() == null || pack.list().length == 0); i++) Thread.sleep(10);
        assertEquals(1, pack.list().length);
        controller.pause().stop().destroy();
    }

    @Test
    public void packLookupTakesOnlyThisGamesPack() throws Exception {
        PackLoaderV2 loader = new PackLoaderV2("game2", "user2", false);
        // Each result becomes code, version, MD5 length and forced flag, with "-" for a missing
        // info. "0 3.15.0a 32 false" means success, a 32-character MD5 and not forced.
        loader.listener = (code, info, forced) -> got.add(code + " " + (info == null ? "-" : info.versionNo + " " + info.fileMD5.length()) + " " + forced);
        loader.request();
        awaitGot(1);
        assertEquals("0 3.15.0a 32 false", got.get(0));

        // The server now answers with another game's pack, which the loader rejects as -1 with no
        // info.
        System.setProperty("stub.packForGame", "another");
        try {
            loader.request();
            awaitGot(2);
            assertEquals("-1 - false", got.get(1));
        } finally {
            System.clearProperty("stub.packForGame");
        }
    }

    @Test
    public void httpsAnswersRedirectsAndSendsUtf8() throws Exception {
        // With redirects on, the GET result is status 302 and the target URL rather than the
        // followed page.
        System.setProperty("stub.packRedirect", "true");
        try {
            HTTPS.get("https://sdk.packapi.example/native/pack/url?gameId=g3", (code, result) -> got.add(code + " " + result));
            awaitGot(1);
            assertTrue(got.get(0), got.get(0).startsWith("302 https://sdk.packapi.example/native/pack/file/g3.zip?pack_md5="));
        } finally {
            System.clearProperty("stub.packRedirect");
        }
        // The non-ASCII uniqueid must reach the server intact, and the test checks that it comes
        // back as part of a .json name in the answer.
        JSONObject body = new JSONObject().put("appid", "a").put("uniqueid", "grüße").put("extension_type", 2);
        HTTPS.post("https://gamelive-api.example/cgi-bin/gamewonderfulvideowap/getuploadvideoparam", body,
                (code, result) -> got.add(code + " " + result));
        awaitGot(2);
        assertTrue(got.get(1), got.get(1).startsWith("0 ") && got.get(1).contains("grüße.json"));
        // A host that does not resolve gives -103 and an empty result.
        HTTPS.get("https://no-such-host.invalid/x", (code, result) -> got.add(code + " " + result));
        awaitGot(3);
        assertEquals("-103 ", got.get(2));
    }

    /**
     * After init, the first startRecord returns false and asks for the microphone permission with
     * request code 100. Once the permission is granted, stopRecord(0) delivers the transcript,
     * while stopRecord(1) delivers nothing, so got keeps one entry. Text to speech is checked
     * through the spoken list. The transcript is static and is reset at the end.
     */
    @Test
    public void speechToTextAfterTheMicIsGrantedAndTextToSpeech() throws Exception {
        DNFMainActivity activity = Robolectric.buildActivity(DNFMainActivity.class).setup().get();
        GVoiceManager voice = new GVoiceManager();
        voice.initVoice(activity, "user4");
        awaitGot(0);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(100);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(voice.isVoiceEnabled());

        assertFalse(voice.startRecord((code, text) -> got.add(code + " " + text)));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, Shadows.shadowOf(activity).getLastRequestedPermission().requestCode);
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowVoiceEngine.setTranscript("hello there");
        assertTrue(voice.startRecord((code, text) -> got.add(code + " " + text)));
        assertTrue(voice.stopRecord(0));
        awaitGot(1);
        assertEquals("0 hello there", got.get(0));

        assertTrue(voice.startRecord((code, text) -> got.add(code + " " + text)));
        assertTrue(voice.stopRecord(1));
        Thread.sleep(100);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, got.size());

        voice.playVoice("welcome", "");
        voice.stopVoice();
        assertTrue(ShadowVoiceEngine.spoken.contains("welcome"));
        ShadowVoiceEngine.setTranscript(null);
    }

    @Test
    public void v1PackLookupReadsTheRedirectsQuery() throws Exception {
        PackLoaderV1 loader = new PackLoaderV1("game5", "user5", false);
        loader.listener = (code, info, forced) -> got.add(info == null ? code + "" : code + " " + info.versionNo + " " + info.fileMD5.length() + " " + info.downloadUrl);
        System.setProperty("stub.packRedirect", "true");
        try {
            loader.request();
            awaitGot(1);
        } finally {
            System.clearProperty("stub.packRedirect");
        }
        assertTrue(got.get(0), got.get(0).startsWith("0 3.15.0 32 https://sdk.packapi.example/native/pack/file/game5.zip?"));
        loader.request();
        awaitGot(2);
        assertEquals("0 3.15.0 32 https://sdk.packapi.example/native/pack/file/game5.zip", got.get(1));
        // A failed request, an answer without the pack, and a redirect without a place are failures.
        loader.onHttpResponse(404, "");
        loader.onHttpResponse(0, "{}");
        loader.onHttpResponse(302, "");
        assertEquals("[404, -1, -1]", got.subList(2, got.size()).toString());
    }

    /**
     * The Hippy page is found by its TAG_XY_FG tag in the activity's content. A plain Session
     * drops the log. An XYBaseSession sends it as a reportLog event with the text under result.
     * The session is reset to null so it cannot affect later tests.
     */
    @Test
    public void reportLogReachesTheHostWindowsPageOnlyInAPageSession() {
        DNFMainActivity activity = Robolectric.buildActivity(DNFMainActivity.class).setup().get();
        GRobot.setActivity(activity);
        NBBaseContainer page = new NBBaseContainer(activity);
        page.mHippyEngine = new HippyEngine();
        page.setTag("TAG_XY_FG");
        activity.addContentView(page, new android.view.ViewGroup.LayoutParams(1, 1));
        List<String> calls = page.mHippyEngine.getEngineContext().getModuleManager().calls;

        Sessions.put("current_session", new com.tencent.grobot.biz.Session(false));
        FuncUtils.reportLog("ignored");
        assertTrue(calls.isEmpty());
        Sessions.put("current_session", new XYBaseSession(false));
        FuncUtils.reportLog("done");
        assertEquals("[EventDispatcher.receiveNativeEvent[reportLog, {result=done}]]", calls.toString());
        Sessions.put("current_session", null);
    }

    @Test
    public void safeDialogBuildsItsViewOnlyForALiveActivityAndTearsItDownOnBack() {
        ActivityController<DNFMainActivity> controller = Robolectric.buildActivity(DNFMainActivity.class).setup();
        // Records each initView and destoryView call, so got shows how often the view is built and
        // torn down.
        class Panel extends com.tencent.grobot.ui.dialog.SafeDialog {
            Panel(android.content.Context context) { super(context); }
            @Override protected void initView() { got.add("view"); }
            @Override protected void destoryView() { got.add("destroy"); }
        }
        Panel panel = new Panel(controller.get());
        // Showing twice builds the view only once; back then hides the dialog and tears the view
        // down.
        panel.showCustomDialog();
        panel.showCustomDialog();
        assertTrue(panel.isShowing());
        panel.onBackPressed();
        assertFalse(panel.isShowing());
        assertEquals("[view, destroy]", got.toString());
        controller.pause().stop().destroy();
        // A Panel created for a destroyed activity adds nothing to got.
        new Panel(controller.get());
        assertEquals(2, got.size());
    }
}
