/*
 * Drives the live-streaming bridge under Robolectric. setUp builds a supported live for id i1,
 * loads the widget and takes the IlinkJSCore interface off the shadowed WebView, so tests call it
 * the way the page would. Answers come back as JavaScript evaluated in that WebView, and only the
 * last evaluated script can be read, so each answer must be read before the next call. Engine-side
 * events are injected through the bridge held privately by the IlinkLiveImpl singleton. tearDown
 * ends the lifecycle, so the next test starts with a new widget.
 */
package com.tencent.ilinklive;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.LiveTestSupport;
import com.tencent.wx.gamelive.WXGameJetpack;
import com.tencent.wx.gamelive.WXLivePush;
import com.tencent.wx.gamelive.WxGameLifeCycle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class IlinkLiveTest {
    private LiveTestSupport live;
    private WXGameJetpack jetpack;
    private ShadowWebView page;
    private IlinkLiveJsapiBridge.IlinkJSBridge core;

    @Before
    public void setUp() throws Exception {
        live = new LiveTestSupport();
        jetpack = live.supportedLive("i1");
        jetpack.loadLiveWidget();
        ShadowLooper.idleMainLooper(); // the page loads
        WebView view = WXLivePush.sharedInstance().getWebView();
        page = Shadows.shadowOf(view);
        core = (IlinkLiveJsapiBridge.IlinkJSBridge) page.getJavascriptInterface("IlinkJSCore");
    }

    @After
    public void tearDown() {
        WxGameLifeCycle.onDestroy();
    }

    /**
     * Sends one call with callback id id, drains the main looper and returns the last evaluated
     * script; for example, id 3 yields a script ending in invokeCallbackHandler(3, ...).
     */
    private String ask(String fn, String param, long id) {
        core.invokeHandler(fn, param, id, 0);
        ShadowLooper.idleMainLooper();
        return page.getLastEvaluatedJavascript();
    }

    @Test
    public void initWritesTheDaysLogAndReinitAfterUninitKeepsLogging() throws Exception {
        String ilinkDir = live.activity.getExternalFilesDir(null) + "/wxgamelive/ilink";
        IlinkLiveImpl.getInstance().initXlog(live.activity, ilinkDir, false);
        Log.i("IlinkLiveTest", "first line");
        // Locale.US keeps the date digits ASCII, so the name matches the day's file under
        // logs/Logs_<yyyyMMdd>.xlog.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        File logFile = new File(ilinkDir, "logs/Logs_" + day + ".xlog");
        assertTrue(new String(Files.readAllBytes(logFile.toPath())).contains("first line"));

        // Uninit clears the global log implementation and a later initLive installs one again, so
        // logging survives a reinit.
        IlinkLiveImpl.getInstance().uninitLive();
        assertNull(Log.getImpl());
        IlinkLiveImpl.getInstance().initLive(live.activity, IlinkLiveImpl.getInstance().getSdkdir(), "ilink-i1", 1, 0, "i1", 0, 0);
        assertNotNull(Log.getImpl());
    }

    @Test
    public void pageCallsAreAnsweredLocallyOrRefused() {
        assertNotNull(page.getLastLoadedUrl());
        // A known call is answered with its result, and an unknown one gets err_code -1 rather
        // than no answer.
        assertTrue(ask("getJsapiVersion", "{}", 3).endsWith("invokeCallbackHandler(3, {\"version\":2})"));
        assertTrue(ask("noSuchCall", "{}", 4).contains("invokeCallbackHandler(4, {\"err_code\":-1"));
    }

    @Test
    public void engineRtmpUrlStartsThePusher() throws Exception {
        // The engine-side bridge is private to the singleton, so reflection reaches it to inject
        // events as the engine would.
        java.lang.reflect.Field f = IlinkLiveImpl.class.getDeclaredField("m_jsapi_bridge_");
        f.setAccessible(true);
        IlinkLiveJsapiBridge engineSide = (IlinkLiveJsapiBridge) f.get(IlinkLiveImpl.getInstance());
        // The URL event is handled on the main looper, so the pusher field is checked only after
        // idling.
        engineSide.onRtmpUrlUpdateEvent("rtmp://127.0.0.1/live/i1");
        ShadowLooper.idleMainLooper();
        java.lang.reflect.Field pusher = WXLivePush.class.getDeclaredField("mRtmpPusher");
        pusher.setAccessible(true);
        assertNotNull(pusher.get(WXLivePush.sharedInstance()));
        engineSide.onAuthorizationExpiredEvent();
        ShadowLooper.idleMainLooper();
        // The script is passed as the failure message, so a mismatch shows what the page received.
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("authorization_expired"));
    }

    @Test
    public void requiredAuthorizationFinishesWithLoginComplete() throws Exception {
        ask("requireAuthorize", "{}", 5);
        // Waits until the embedder's onRequireAuthorize callback has fired before finishing the
        // authorization.
        live.await("onRequireAuthorize");
        jetpack.authorizeFinish(0, new byte[]{1, 2});
        ShadowLooper.idleMainLooper();
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("loginComplete"));
    }

    @Test
    public void chosenImageComesBackToThePageThroughTheActivityResult() throws Exception {
        File picked = new File(live.activity.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        ask("chooseImage", "{\"disable_crop\":true}", 6);
        ShadowActivity.IntentForResult gallery = Shadows.shadowOf(live.activity).getNextStartedActivityForResult();
        assertNotNull(gallery);
        // Answers the gallery request with the picked file's URI, the way the system returns a
        // chosen image.
        Shadows.shadowOf(live.activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowLooper.idleMainLooper();
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("invokeCallbackHandler(6, {\"localIds\":"));
    }

    @Test
    public void theEnginesLogUploadResultReachesThePage() throws Exception {
        // A log file named for a day inside the first window, placed in the directory the day's
        // logs are written to.
        File day = new File(live.activity.getExternalFilesDir(null), "wxgamelive/ilink/logs/Logs_20261201.xlog");
        day.getParentFile().mkdirs();
        Files.write(day.toPath(), "a day of the live".getBytes());
        // The page asks for the logs of a window.
        com.tencent.wx.gamelive.view.WxGameJsBridge.WxGameJsCoreBridge bridge =
                (com.tencent.wx.gamelive.view.WxGameJsBridge.WxGameJsCoreBridge) page.getJavascriptInterface("WxGameJsBridge");
        bridge.invokeHandler("uploadLog", "{\"startTime\":\"2026-12-01 00:00:00\",\"endTime\":\"2026-12-02 00:00:00\"}", 1);
        // The upload result arrives asynchronously, so the page's last script is polled instead of
        // read once; the file's window reports code 0, and the empty window reports -1.
        awaitPage("{\"type\":\"uploadLogStatus\",\"code\":0}");
        // A window without logs.
        bridge.invokeHandler("uploadLog", "{\"startTime\":\"2020-01-01 00:00:00\",\"endTime\":\"2020-01-02 00:00:00\"}", 2);
        awaitPage("{\"type\":\"uploadLogStatus\",\"code\":-1}");
    }

    private void awaitPage(String message) throws InterruptedException {
        // Polls up to 300 rounds of looper idling and 10 ms sleep, about 3 s; String.valueOf turns
        // a null script into the text null, so the check cannot throw before anything has been
        // evaluated.
        for (int i = 0; i < 300 && !String.valueOf(page.getLastEvaluatedJavascript()).contains(message); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains(message));
    }
}
