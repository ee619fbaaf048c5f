/*
 * Exercises the Slug SDK's pieces inside a game activity under Robolectric: Hippy-hosted video and
 * web views driven through props and function calls, the mini-program activity and its dialog, the
 * share panel, SDK reports, and notch detection. Playback is judged by ShadowMediaPlayer states,
 * and network effects by the report lists GameServer collects. waitFor alternates main-looper time
 * with real sleeps because preparing players and sending reports involve other threads.
 */
package com.tencent.slugsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.slugsdk.hippy.view.SlugSDKMediaplayer;
import com.tencent.slugsdk.minprogram.MinProgramDialog;
import com.tencent.slugsdk.minprogram.SlugMiniProgramActivity;
import com.tencent.slugsdk.shortvideo.ShareFnView;
import com.tencent.slugsdk.shortvideo.bean.VideoInfo;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugReport;
import com.tencent.tmgp.dnftest.DNFMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class SlugTest {
    private DNFMainActivity game;

    @Before
    public void startTheGame() throws Exception {
        GameServer.start();
        // Every media source is reported as 10000 ms long with a preparation delay of 0, so a
        // player that gets a source reaches PREPARED once the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        game = Robolectric.buildActivity(DNFMainActivity.class).setup().get();
    }

    /**
     * Gives up after 300 rounds, about 3 s of real time, then checks once more. A condition that
     * turns true during the last round still passes.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Each call makes a new SlugWebActivity host and an engine with the named controller classes
     * registered.
     */
    private static HippyEngine page(String... controllers) throws Exception {
        Activity host = Robolectric.buildActivity(SlugWebActivity.class).setup().get();
        return new HippyEngine(host, controllers);
    }

    /**
     * Reads the view's private mediaPlayer by reflection; the field is null after releasePlayer.
     */
    private static MediaPlayer player(Object view) {
        return ReflectionHelpers.getField(view, "mediaPlayer");
    }

    private static ShadowMediaPlayer.State state(Object view) {
        return Shadows.shadowOf(player(view)).getState();
    }

    /**
     * A known vid prepares a player whose URL carries a vkey query. The title prop arrives with a
     * backslash-u escape and is stored with the escape resolved. Switching to the unknown v9999
     * leaves the player IDLE even after half a second.
     */
    @Test
    public void theMediaPlayerViewPlaysAKnownVideoAndStaysIdleOnAnUnknownOne() throws Exception {
        HippyEngine engine = page("com.tencent.slugsdk.hippy.view.SlugSDKMediaplayerController");
        int id = engine.createView("SlugSDKVideo");
        View view = engine.getView(id);
        engine.setProp(id, "title", "\\u4e00 clip");
        engine.setProp(id, "vid", "v0001");
        waitFor(() -> state(view) == ShadowMediaPlayer.State.PREPARED);
        assertTrue(ReflectionHelpers.<String>getField(view, "videoUrl").contains("/video/v0001.mp4?vkey="));
        assertEquals("\u4e00 clip", ReflectionHelpers.getField(view, "title"));

        engine.callFunction(id, "switchVid", "v9999", "gone");
        Thread.sleep(500);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.IDLE, state(view));

        engine.callFunction(id, "releasePlayer");
        assertEquals(null, player(view));
    }

    /**
     * The emulated invalid-state behavior makes a call that the error state forbids throw, as on a
     * device. Reaching PREPARED after reloadVideo shows that reload works from the error state.
     */
    @Test
    public void aPlayerThatFailedReloadsItsVideo() throws Exception {
        HippyEngine engine = page("com.tencent.slugsdk.hippy.view.SlugSDKMediaplayerController");
        int id = engine.createView("SlugSDKVideo");
        SlugSDKMediaplayer view = (SlugSDKMediaplayer) engine.getView(id);
        engine.setProp(id, "src", "https://report.example/clip.mp4");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // As on a phone, a call the player's state doesn't allow throws.
        Shadows.shadowOf(player(view)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        Shadows.shadowOf(player(view)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        view.reloadVideo();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PREPARED, state(view));
    }

    /**
     * Here the player is the first child of the video view, and vid is given when the view is
     * created. String.valueOf covers a null videoUrl while the switch is in progress.
     */
    @Test
    public void theVideoViewSwitchesItsPlayerAndReleasesItWithoutArguments() throws Exception {
        HippyEngine engine = page("com.tencent.slugsdk.hippy.view.SlugSDKVideoController");
        int id = engine.createView("SlugSDKVideo", "vid", "v0001");
        Object player = ((ViewGroup) engine.getView(id)).getChildAt(0);
        waitFor(() -> state(player) == ShadowMediaPlayer.State.PREPARED);
        assertTrue(ReflectionHelpers.<String>getField(player, "videoUrl").contains("/video/v0001.mp4"));
        engine.callFunction(id, "switchVid", "v0002", "second");
        waitFor(() -> String.valueOf(ReflectionHelpers.<String>getField(player, "videoUrl")).contains("/video/v0002.mp4")
                && state(player) == ShadowMediaPlayer.State.PREPARED);

        engine.callFunction(id, "releasePlayer");
        assertEquals(null, player(player));
    }

    /**
     * engine.resolved collects only canGoBack and reload results: 1 after loading a second page, 0
     * after going back, and 0 for reload. The script is handed to the web view with a javascript:
     * prefix.
     */
    @Test
    public void theWebViewLoadsGoesBackAndAnswersCanGoBack() throws Exception {
        HippyEngine engine = page("com.tencent.slugsdk.hippy.view.SlugSDKWebviewController");
        int id = engine.createView("SlugSDKWebview");
        engine.setProp(id, "url", "https://report.example/a");
        engine.callFunction(id, "loadUrl", "https://report.example/b");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        engine.callFunctionWithPromise(id, "canGoBack");
        engine.callFunction(id, "goBack");
        engine.callFunctionWithPromise(id, "canGoBack");
        engine.callFunctionWithPromise(id, "evaluateJavaScript", "document.title");
        engine.callFunctionWithPromise(id, "reload");
        assertEquals(java.util.Arrays.asList("canGoBack=1", "canGoBack=0", "reload=0"), engine.resolved);
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) engine.getView(id)).getChildAt(0);
        assertEquals("javascript:document.title", Shadows.shadowOf(web).getLastEvaluatedJavascript());
    }

    /**
     * Opens the mini-program activity with the appid and page url as intent extras.
     */
    private static SlugMiniProgramActivity miniProgram(String appid, String url) {
        Intent intent = new Intent().putExtra("appid", appid).putExtra("url", url);
        return Robolectric.buildActivity(SlugMiniProgramActivity.class, intent).setup().get();
    }

    /**
     * The page file is placed under the files folder at miniprogram/<appid>/pages, so
     * "pages/index" resolves to /pages/index.html. The first report is a JSON array whose first
     * element records the visit.
     */
    @Test
    public void aMiniProgramOpensItsLocalPageAndReportsTheVisit() throws Exception {
        GameServer.miniProgramReports.clear();
        File dir = new File(game.getFilesDir(), "miniprogram/demo/pages");
        dir.mkdirs();
        Files.write(new File(dir, "index.html").toPath(), "<html></html>".getBytes());
        SlugMiniProgramActivity activity = miniProgram("demo", "pages/index");
        assertEquals("/pages/index.html", activity.getTopFragment().getPagePath());
        waitFor(() -> !GameServer.miniProgramReports.isEmpty());
        org.json.JSONObject visit = new org.json.JSONArray(GameServer.miniProgramReports.get(0)).getJSONObject(0);
        assertEquals("demo", visit.getString("appid"));
        assertEquals("visit_page", visit.getString("event"));
    }

    /**
     * A full URL is used as the page path unchanged. Child 1 of the fragment's root view is the
     * back button, and clicking it finishes the activity.
     */
    @Test
    public void aCdnMiniProgramPageHasABackButtonThatClosesIt() throws Exception {
        SlugMiniProgramActivity activity = miniProgram("demo", "https://report.example/mp/home");
        assertEquals("https://report.example/mp/home", activity.getTopFragment().getPagePath());
        ViewGroup wrap = (ViewGroup) activity.getTopFragment().getView();
        wrap.getChildAt(1).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * The alert's OK runs its callback, which opens a confirm on the same dialog, so the dialog
     * stays visible. OK on the confirm calls okCallback only and leaves the dialog INVISIBLE.
     */
    @Test
    public void theAlertAndConfirmAnswerTheirCallbacks() {
        Activity host = Robolectric.buildActivity(SlugWebActivity.class).setup().get();
        MinProgramDialog dialog = new MinProgramDialog(host, (ViewGroup) host.findViewById(android.R.id.content));
        final StringBuilder heard = new StringBuilder();
        final MinProgramDialog.dialogConfirmCallback answer = new MinProgramDialog.dialogConfirmCallback() {
            public void cancelCallback() {
                heard.append("cancel;");
            }

            public void okCallback() {
                heard.append("ok;");
            }
        };
        // The alert's callback asks the next question on the same dialog, which stays up.
        dialog.alert("Title", "Body", () -> {
            heard.append("alert;");
            dialog.confirm("Sure?", "", answer);
        });
        assertEquals(View.VISIBLE, dialog.getVisibility());
        ((View) ReflectionHelpers.getField(dialog, "btnAlert")).performClick();
        assertEquals(View.VISIBLE, dialog.getVisibility());
        ((View) ReflectionHelpers.getField(dialog, "btnConfirmOK")).performClick();
        assertEquals("alert;ok;", heard.toString());
        assertEquals(View.INVISIBLE, dialog.getVisibility());
    }

    /**
     * Only the first chat app is installed at first. Item 0 shares to it, prints its request and
     * sends one report with type 1 and the video's videoId as content_id. Item 2 without its app
     * shows a toast and sends no report. After that app is installed, item 2 prints its own
     * request.
     */
    @Test
    public void theSharePanelSharesToAnInstalledChatAppWithTheVideosTag() throws Exception {
        GameServer.shortVideoReports.clear();
        PackageInfo chatApp = new PackageInfo();
        chatApp.packageName = "com.tencent.mm";
        Shadows.shadowOf(game.getPackageManager()).installPackage(chatApp);
        Activity host = Robolectric.buildActivity(SlugWebActivity.class).setup().get();
        VideoInfo video = new VideoInfo();
        video.title = "A clip";
        video.coverUrl = "https://report.example/cover.png";
        video.userName = "player";
        video.videoId = "c42";
        video.vid = "v0001";
        ShareFnView panel = new ShareFnView(host, host, video, null, null);
        ViewGroup items = ReflectionHelpers.getField(panel, "shareInerWrap");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The requests are printed to System.out, so output is captured into printed and restored
        // in finally, leaving later tests with the real stream.
        System.setOut(new PrintStream(printed, true));
        try {
            items.getChildAt(0).performClick();
            waitFor(() -> printed.toString().contains("chat app request not sent (YOUR_WX_APP_ID)"));
        } finally {
            System.setOut(out);
        }
        waitFor(() -> !GameServer.shortVideoReports.isEmpty());
        assertEquals("1", GameServer.shortVideoReports.get(0).get("type"));
        assertEquals("c42", GameServer.shortVideoReports.get(0).get("content_id"));

        items.getChildAt(2).performClick();
        assertEquals("未安装QQ，请安装最新版QQ", ShadowToast.getTextOfLatestToast());
        // The wait lets any late report arrive, so that the count of 1 shows the failed share sent
        // none.
        Thread.sleep(300);
        assertEquals(1, GameServer.shortVideoReports.size());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        Shadows.shadowOf(game.getPackageManager()).installPackage(qq);
        // printed still holds the first request, but the awaited text only appears for the second
        // app's request.
        System.setOut(new PrintStream(printed, true));
        try {
            items.getChildAt(2).performClick();
            waitFor(() -> printed.toString().contains("QQ app request not sent (YOUR_QQ_APP_ID): share to QQ, title A clip, target "));
        } finally {
            System.setOut(out);
        }
    }

    /**
     * The config set up at start uses the package name as the game id and has reports off, so
     * report("ignored") sends nothing; the exact count of 1 later confirms it. With reports on,
     * the data reads as the third argument, the second and the first joined by |, followed by
     * ;game:g7;sdkVertion1.0.0|.
     */
    @Test
    public void theStartSetsUpTheSdkWithReportsOffAndAReportGoesOutOnlyWhenOn() throws Exception {
        GameServer.sdkReports.clear();
        DNFMainActivity activity = game;
        SlugConfig config = SlugConfig.getInstance();
        assertEquals(activity.getPackageName(), config.getGameId());
        assertFalse(config.isEnableReport());
        SlugReport.report("ignored");

        SlugConfig.setInstance(new SlugConfig("g7", "1.0.0", true));
        SlugReport.reportInNewThread("page failed", "timeout", "/page?a=1&b=2");
        // Plain sleeps suffice because the report is sent on its own thread, not through the main
        // looper.
        for (int i = 0; i < 300 && GameServer.sdkReports.isEmpty(); i++) Thread.sleep(10);
        assertEquals(1, GameServer.sdkReports.size());
        String data = java.net.URLDecoder.decode(GameServer.sdkReports.get(0), "UTF-8");
        assertTrue(data, data.startsWith("/page?a=1&b=2|timeout|page failed;game:g7;sdkVertion1.0.0|"));
    }

    /**
     * Robolectric's default maker gives no notch. With MANUFACTURER set to a maker the helper
     * knows, the height is 80. The static field is restored in finally because it is shared by
     * every test.
     */
    @Test
    public void aNotchIsKnownOnlyForTheMakersThatHaveOne() {
        assertFalse(SlugNotchScreen.isNotchScreen(org.robolectric.RuntimeEnvironment.getApplication()));
        String maker = Build.MANUFACTURER;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "OPPO");
        try {
            assertEquals(80, SlugNotchScreen.getNotchHeight(org.robolectric.RuntimeEnvironment.getApplication()));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
    }
}
