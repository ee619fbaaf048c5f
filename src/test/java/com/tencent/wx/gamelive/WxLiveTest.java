/*
 * Exercises the game-facing live package end to end on Robolectric, each test starting from a new
 * LiveTestSupport: the support check, the widget page and its JavaScript bridge, publishing,
 * capture, the activity panel, lifecycle forwarding and uploads. Tests drive WXGameJetpack and the
 * WXLivePush singleton directly, then watch two outputs: events recorded from the game's
 * callbacks, and the last script the shadow WebView evaluated, which is how the page is answered.
 * Main-looper work runs only when a test idles the looper or awaits an event, so most steps are
 * followed by one of the two.
 */
package com.tencent.wx.gamelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WxLiveTest {
    private LiveTestSupport live;

    @Before
    public void setUp() throws Exception {
        // A new support per test relaunches the game and resets the singletons, so tests do not
        // depend on one another's order.
        live = new LiveTestSupport();
    }

    @After
    public void tearDown() {
        // JUnit runs this even when the test fails, so live state is always torn down.
        WxGameLifeCycle.onDestroy();
    }

    @Test
    public void checkSupportAnswersOnceFromTheServerVerdict() throws Exception {
        WXGameJetpack jetpack = new WXGameJetpack();
        // No chat app is installed yet, so the verdict is -3.
        jetpack.checkSupport("{\"openid\":\"a\",\"renderer\":\"gl\"}", false, live.callback);
        assertEquals("onResult[-3, WeChat is not installed!]", live.await("onResult"));

        // Version 7.0.15 is too old and yields -4; 8.0.1 below is accepted, so the next failures
        // come from the allow list.
        live.installChatApp("7.0.15");
        live.events.clear();
        jetpack.checkSupport("{\"openid\":\"a\",\"renderer\":\"gl\"}", 0, false, live.callback);
        assertEquals("onResult[-4, WeChat Version does not support!]", live.await("onResult"));

        live.installChatApp("8.0.1");
        // With no allow list an empty openid is refused with -5; with "allowed" listed, "refused"
        // is refused too, while "allowed" passes with code 1 and an empty message.
        System.clearProperty("stub.allowedUsers");
        live.events.clear();
        jetpack.checkSupport("{\"openid\":\"\",\"renderer\":\"gl\"}", false, live.callback);
        assertEquals("onResult[-5, Not in whitelist!]", live.await("onResult"));

        System.setProperty("stub.allowedUsers", "allowed");
        live.events.clear();
        jetpack.checkSupport("{\"openid\":\"refused\",\"renderer\":\"gl\"}", live.activity, false, live.callback);
        assertEquals("onResult[-5, Not in whitelist!]", live.await("onResult"));

        live.events.clear();
        jetpack.checkSupport("{\"openid\":\"allowed\",\"renderer\":\"gl\"}", false, live.callback);
        assertEquals("onResult[1, ]", live.await("onResult"));
        // A passed check leaves the server's configuration readable at runtime, marked as
        // allow-listed.
        assertTrue(jetpack.getRuntimeInfo("getLiveServerConfig").contains("\"is_whitelist\":true"));

        live.events.clear();
        // Input that is not JSON ends in -8 rather than a thrown exception.
        jetpack.checkSupport("not json", false, live.callback);
        assertEquals("onResult[-8, Network/Server error!]", live.await("onResult"));
        // After a pause there is still exactly one event, so each check answers the callback once,
        // with no late second answer.
        Thread.sleep(200);
        assertEquals(1, live.events.size());
    }

    @Test
    public void widgetLoadsThePageAndInjectsTheBridge() throws Exception {
        WXGameJetpack jetpack = live.supportedLive("w1");
        assertEquals("1.3.5.202405020953", jetpack.getVersion());
        jetpack.loadLiveWidget();
        assertTrue(jetpack.isWidgetExisted());

        WebView page = WXLivePush.sharedInstance().getWebView();
        ShadowWebView shadow = Shadows.shadowOf(page);
        assertNotNull(shadow.getJavascriptInterface("WxGameJsBridge"));
        // The shadow WebView does not run pages or call its client, so the test reports the page
        // finished itself, with the URL the widget last loaded, before awaiting
        // onLiveWidgetLoaded.
        shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
        live.await("onLiveWidgetLoaded");
        // The script is read from the bundled asset and must hold both entry points used below:
        // invokeCallbackHandler for answers and messageHandler for pushed messages.
        String script = new com.tencent.wx.gamelive.view.WxGameJsBridge(live.activity).getJsbridgeScript("wxgame_bridge.js");
        assertTrue(script.contains("invokeCallbackHandler") && script.contains("messageHandler"));

        // Closed while a publish is starting: the next live can start.
        WXLivePush.sharedInstance().setmState(WXLivePush.LiveState.LIVE_STATE_STARTING);
        // A close request in the starting state must remove the widget and return the push to
        // idle; 300 ms of looper time lets the posted work run.
        com.tencent.ilinklive.IlinkLiveImpl.getInstance().OnRequestCloseWebView(0);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(jetpack.isWidgetExisted());
        assertEquals(WXLivePush.LiveState.LIVE_STATE_IDLE, WXLivePush.sharedInstance().getState());
    }

    /**
     * Calls a handler as the page would, drains the main looper so the answer is posted, and
     * returns the last script evaluated. When a handler answers nothing, the result is simply the
     * previous script.
     */
    private String ask(com.tencent.wx.gamelive.view.WxGameJsBridge.WxGameJsCoreBridge bridge, ShadowWebView page,
                       String handler, String param, long id) {
        bridge.invokeHandler(handler, param, id);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return page.getLastEvaluatedJavascript();
    }

    @Test
    public void pageBridgeHandlersAnswerThePage() throws Exception {
        WXGameJetpack jetpack = live.supportedLive("b1");
        jetpack.loadLiveWidget();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(); // the page loads
        ShadowWebView page = Shadows.shadowOf(WXLivePush.sharedInstance().getWebView());
        com.tencent.wx.gamelive.view.WxGameJsBridge.WxGameJsCoreBridge bridge =
                (com.tencent.wx.gamelive.view.WxGameJsBridge.WxGameJsCoreBridge) page.getJavascriptInterface("WxGameJsBridge");

        // Answers go back as invokeCallbackHandler(id, payload), so each answer is matched to its
        // request by id; here id 1 gets the installed flag as true.
        assertTrue(ask(bridge, page, "isWechatInstalled", "{}", 1).endsWith("invokeCallbackHandler(1, {\"isWechatInstalled\":true})"));
        assertTrue(ask(bridge, page, "isAudioRecordGranted", "{}", 2).contains("(2, {\"isAudioRecordGranted\":"));
        assertTrue(ask(bridge, page, "getSystemInfo", "{}", 3).contains("\"osType\":2"));
        // These handlers only acknowledge: each must answer invokeCallbackHandler(id, true), with
        // ids counting from 10 to 21 in table order.
        String[][] acks = {
                {"setMicMute", "{\"mute\":1}"},
                {"setSize", "{\"width\":300,\"height\":200}"},
                {"setTouchPassthrough", "{\"enable\":1,\"reservedRect\":{\"left\":0,\"top\":0,\"right\":10,\"bottom\":10}}"},
                {"setMediaFormat", "{\"resolution\":540,\"bitrate\":1500}"},
                {"setWebViewFocusable", "{\"focusable\":1}"},
                {"setScrollRange", "{\"enable\":false}"},
                {"setExtraSetting", "{\"k\":1}"},
                {"setSEI", "{\"s\":1}"},
                {"getHeadsetState", "{}"},
                {"closeActivityWebView", "{}"},
                {"openLiveWebView", "{\"liveUrl\":\"\"}"},
                {"callGame", "{\"type\":\"openUrl\",\"url\":\"https://x.example\",\"isBrowser\":true}"},
        };
        long id = 10;
        for (String[] a : acks) {
            assertTrue(a[0], ask(bridge, page, a[0], a[1], id).endsWith("invokeCallbackHandler(" + id + ", true)"));
            id++;
        }
        // The openUrl call also reaches the game's onOpenUrl with its url and flags, and one of
        // the acknowledged calls posts a toast to the game.
        assertTrue(live.events.contains("onOpenUrl[https://x.example, 1, true, true]"));
        assertTrue(live.events.contains("onToast[直播挂件已经存在！]"));
        String before = page.getLastEvaluatedJavascript();
        // log evaluates no script, so the last one stays the same; an unknown handler gets
        // err_code -1 under its id 41.
        assertEquals(before, ask(bridge, page, "log", "{\"msg\":\"hi\"}", 40));
        assertTrue(ask(bridge, page, "noSuchApi", "{}", 41).contains("(41, {\"err_code\":-1"));
    }

    @Test
    public void channelStartFallsBackToTheGameWithoutTheSignInHost() throws Exception {
        WXGameJetpack jetpack = live.supportedLive("c1");
        jetpack.loadLiveWidget();
        String msg = "{\"type\":\"startChannelLive\",\"liveJsonInfo\":\"{}\",\"openID\":\"o1\"}";
        // Without the sign-in host, the channel start goes to the game's onStartChannelLive with
        // the whole message unchanged, and any other type lands in onExtraEvent.
        WXLivePush.sharedInstance().invokeGame(msg);
        assertEquals("onStartChannelLive[" + msg + "]", live.await("onStartChannelLive"));
        WXLivePush.sharedInstance().invokeGame("{\"type\":\"other\"}");
        assertEquals("onExtraEvent[{\"type\":\"other\"}]", live.await("onExtraEvent"));
    }

    @Test
    public void settingsReachTheLiveAndThePage() throws Exception {
        WXGameJetpack jetpack = live.supportedLive("s1");
        jetpack.loadLiveWidget();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(); // the page loads
        ShadowWebView page = Shadows.shadowOf(WXLivePush.sharedInstance().getWebView());
        // A game message reaches the page through messageHandler once the looper runs.
        jetpack.postGameMessage("{\"k\":\"v\"}", 0);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(page.getLastEvaluatedJavascript().contains("messageHandler("));
        // Runtime keys answer as strings: "0" when not recording and "" for an unknown key.
        assertEquals("0", jetpack.getRuntimeInfo("isAwesomeRecording"));
        assertEquals("", jetpack.getRuntimeInfo("unknown"));
        jetpack.setRuntimeValue("5", "setSegmentBeforeSec");
        // Passes when there is no event config, since the fallback is -5, or when the stored
        // pre-offset is -5; the "5" given for setSegmentBeforeSec is expected to be kept negated.
        assertEquals(-5, com.tencent.wx.gamelive.base.WXGameDataCenter.getInstance().getEventConfig() == null ? -5
                : com.tencent.wx.gamelive.base.WXGameDataCenter.getInstance().getEventConfig().getDefaultRecordPreOffsetSec());
        // These setters and setMediaFormat carry no assertions of their own; the test holds as
        // long as none throws and the server config still reports errcode 0.
        jetpack.setRuntimeValue("false", "enable_sys_screen_record");
        jetpack.setRuntimeValue("rtmp://127.0.0.1/live/debug", "setLiveUrl");
        jetpack.enableVulkan(true);
        jetpack.enableStartChannelLive(true);
        WXLivePush.sharedInstance().setMediaFormat(480, 1000, 25, 2, 16000, 0.9f);
        assertTrue(WXLivePush.sharedInstance().getServerConfigInfo().contains("\"errcode\":0"));
    }

    @Test
    public void launchMessageAndSignInReachThePage() throws Exception {
        WXGameJetpack jetpack = live.supportedLive("l1");
        // A launch message from the chat app opens the widget at once; sign-in completion with an
        // empty payload and a new intent must not finish the activity.
        jetpack.onMessageFromWeChat("{\"from\":\"chat\"}");
        assertTrue(jetpack.isWidgetExisted());
        jetpack.authorizeFinish(0, new byte[0]);
        WxGameLifeCycle.onNewIntent(new Intent().putExtra("platform", "WeChat"));
        assertFalse(live.activity.isFinishing());
    }

    @Test
    public void rtmpLivePushesEncodedFramesFromTheNativeCapture() throws Exception {
        // The file named by the rtmp.dump property receives what the publishing side sends, and
        // the test reads it back at the end.
        java.io.File dump = java.io.File.createTempFile("rtmp", ".dump");
        System.setProperty("rtmp.dump", dump.getPath());
        WXGameJetpack jetpack = live.supportedLive("r1");
        // System capture is off and the mic is already granted, so startPublish reaches living
        // without the permission request seen in the mic test.
        jetpack.setRuntimeValue("false", "enable_sys_screen_record");
        jetpack.setRuntimeValue("false", "enable_sys_audio_record");
        Shadows.shadowOf(live.activity.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        WXLivePush push = WXLivePush.sharedInstance();
        push.startPublish("rtmp://127.0.0.1/live/r1");
        live.await("onStartLive");
        assertEquals(WXLivePush.LiveState.LIVE_STATE_LIVING, push.getState());

        byte[] sps = {0, 0, 0, 1, 0x67, 1, 2};
        byte[] pps = {0, 0, 0, 1, 0x68, 3};
        byte[] key = {0, 0, 0, 1, 0x65, 9, 9, 9};
        // Each buffer loses its four-byte start prefix and is written as a four-byte length then
        // its bytes: SPS 7-4 = 3 and PPS 6-4 = 2, so the config record "C 0 13" carries 4+3+4+2 =
        // 13 bytes.
        push.onSpsPpsData(java.nio.ByteBuffer.wrap(sps), java.nio.ByteBuffer.wrap(pps));
        // Timestamp 40000 appears as 40 in the key-frame record "K 40 8", and the 8 is the 4-byte
        // length plus the 8-byte frame less its 4-byte prefix.
        push.onH264Data(java.nio.ByteBuffer.wrap(key), key.length, 40000, true);
        // Gives the frames time to reach the dump before the stop.
        Thread.sleep(300);
        push.stopPublish();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(WXLivePush.LiveState.LIVE_STATE_IDLE, push.getState());
        // ISO-8859-1 maps each byte to one char, so the binary dump compares byte for byte.
        String text = new String(java.nio.file.Files.readAllBytes(dump.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(text, text.startsWith("C 0 13\n\0\0\0\3\u0067\1\2\0\0\0\2\u0068\3"));
        assertTrue(text, text.contains("K 40 8\n\0\0\0\4\u0065\t\t\t"));
        System.clearProperty("rtmp.dump");
    }

    @Test
    public void captureServiceStartsAfterScreenCaptureConsent() throws Exception {
        WXGameJetpack jetpack = live.supportedLive("k1");
        jetpack.setRuntimeValue("true", "enable_sys_screen_record");
        WxGameLifeCycle.onActivityResult(1002, Activity.RESULT_CANCELED, null);
        // A live without video while no capture service is bound: nothing to restart.
        WXLivePush.sharedInstance().setmState(WXLivePush.LiveState.LIVE_STATE_LIVING);
        WXLivePush.sharedInstance().onRtmpDataReportEvent("{\"avg_video_fps\":0}");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        WXLivePush.sharedInstance().setmState(WXLivePush.LiveState.LIVE_STATE_IDLE);
        WxGameLifeCycle.onActivityResult(1002, Activity.RESULT_OK, new Intent("consent"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        java.lang.reflect.Field f = WXLivePush.class.getDeclaredField("mAVCaptureService");
        f.setAccessible(true);
        // After the accepted consent the push holds a capture service, and the first notification
        // posted is on channel "live_channel".
        assertNotNull(f.get(WXLivePush.sharedInstance()));
        android.app.Notification n = Shadows.shadowOf((android.app.NotificationManager)
                live.activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("live_channel", n.getChannelId());
    }

    @Test
    public void activityPanelOpensShowsHidesAndCloses() throws Exception {
        WXGameJetpack jetpack = live.supportedLive("a1");
        // The panel stays present while hidden and is gone only after closeActivity;
        // loadLiveActivity then creates it again with a frame.
        jetpack.preloadActivity();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(jetpack.isActivityWidgetExisted());
        jetpack.showActivity(10, 20, 300, 200);
        jetpack.hideActivity();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(jetpack.isActivityWidgetExisted());
        jetpack.closeActivity();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(jetpack.isActivityWidgetExisted());
        jetpack.loadLiveActivity(0, 0, 300, 200);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(jetpack.isActivityWidgetExisted());
    }

    @Test
    public void gameAudioCaptureReportsTheHostsRefusalToThePage() throws Exception {
        WXGameJetpack jetpack = live.supportedLive("g1");
        jetpack.loadLiveWidget();
        ShadowWebView page = Shadows.shadowOf(WXLivePush.sharedInstance().getWebView());
        jetpack.setRuntimeValue("false", "enable_sys_screen_record");
        WxGameLifeCycle.onActivityResult(1002, Activity.RESULT_OK, new Intent("consent"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        java.lang.reflect.Field f = WXLivePush.class.getDeclaredField("mAVCaptureService");
        f.setAccessible(true);
        com.tencent.wx.gamelive.capture.AVCaptureService service =
                (com.tencent.wx.gamelive.capture.AVCaptureService) f.get(WXLivePush.sharedInstance());
        // Robolectric's AudioRecord has no playback capture: the service reports 10004.
        service.startAudioCapturing();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The refusal code reaches the page as evaluated script.
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("10004"));
        service.stopAudioCapturing();
        // The PCM senders are called after capture has stopped, with eight zero bytes each, and
        // are expected not to throw.
        jetpack.sendGamePcm(java.nio.ByteBuffer.allocate(8), 0, 0, 8, 2);
        jetpack.sendVoicePcm(java.nio.ByteBuffer.allocate(8), 16000, 1, WXGameJetpack.AUDIO_FORMAT_S16);
        jetpack.sendTeamVoicePcm(java.nio.ByteBuffer.allocate(8), 16000, 1, WXGameJetpack.AUDIO_FORMAT_S16);
    }

    @Test
    public void lifecycleReachesThePage() throws Exception {
        WXGameJetpack jetpack = live.supportedLive("p1");
        jetpack.loadLiveWidget();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(); // the page loads
        ShadowWebView page = Shadows.shadowOf(WXLivePush.sharedInstance().getWebView());
        // Pause and resume each reach the page as an applicationPause message, with content "1"
        // then "0".
        WxGameLifeCycle.onPause();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(page.getLastEvaluatedJavascript().contains("{\"type\":\"applicationPause\",\"content\":\"1\"}"));
        WxGameLifeCycle.onResume(new Intent());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(page.getLastEvaluatedJavascript().contains("{\"type\":\"applicationPause\",\"content\":\"0\"}"));
    }

    @Test
    public void micGrantStartsTheLiveWithVoiceWhileUnmutedAndHeadsetReachesThePage() throws Exception {
        WXGameJetpack jetpack = live.supportedLive("m1");
        jetpack.setRuntimeValue("false", "enable_sys_screen_record");
        jetpack.setRuntimeValue("false", "enable_sys_audio_record");
        jetpack.loadLiveWidget();
        ShadowWebView page = Shadows.shadowOf(WXLivePush.sharedInstance().getWebView());
        WXLivePush push = WXLivePush.sharedInstance();
        push.startPublish("rtmp://127.0.0.1/live/m1");
        // Without the mic granted, startPublish first tells the game with a micPermission event
        // and requests the permission.
        assertEquals("onExtraEvent[{\"type\":\"micPermission\"}]", live.await("onExtraEvent"));
        String[] perms = {android.Manifest.permission.RECORD_AUDIO};
        int code = Shadows.shadowOf(live.activity).getLastRequestedPermission().requestCode;
        // The grant is delivered by hand with the request code the activity used, and only then
        // does onStartLive arrive.
        live.activity.onRequestPermissionsResult(code, perms, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertEquals("onStartLive[true, 30, false, false]", live.await("onStartLive"));
        assertTrue(push.audioRecordGranted());

        // A headset-plug broadcast with state 1 reaches the page as a headset_state message.
        live.activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(page.getLastEvaluatedJavascript().contains("\"type\":\"headset_state\""));
        // Unmute, mute and stop are checked only for not throwing.
        push.muteMic(false);
        push.muteMic(true);
        push.stopPublish();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void uploadPutsTheFileIntoStorageAndReportsItsUrl() throws Exception {
        live.supportedLive("u1");
        java.io.File file = new java.io.File(live.activity.getCacheDir(), "clip.mp4");
        // The upload goes to the local game server; the URL must match its storage path for app1,
        // and reading it back must return the same bytes.
        java.nio.file.Files.write(file.toPath(), "video-bytes".getBytes());
        java.util.concurrent.CompletableFuture<String> url = new java.util.concurrent.CompletableFuture<>();
        // Both outcomes complete the future, so a failure shows its code and message in the
        // assertion instead of waiting out the 10-second timeout.
        new com.tencent.wx.gamelive.util.UploadUtil().upload(live.activity, "app1", file.getPath(), 1, "md5",
                new com.tencent.wx.gamelive.util.UploadUtil.UploadListener() {
                    public void onSuccess(String u) { url.complete(u); }
                    public void onFailed(int code, String message) { url.complete("failed " + code + " " + message); }
                });
        String got = url.get(10, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(got, got.matches("https://127\\.0\\.0\\.1/cos/app1/\\w+_android_\\d+\\.mp4"));
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(got).openConnection();
        assertEquals("video-bytes", new String(get.getInputStream().readAllBytes()));
    }
}
