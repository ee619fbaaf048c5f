/*
 * Drives the live module end to end under Robolectric from a game activity. Each test calls the
 * static ESTPluginManager entry points, lets the main looper and background threads run, and then
 * checks three things: the replies queued in UnityPlayer.messages, the activities that get
 * started, and what the plugin side recorded. The setup resets the process-wide init state, the
 * auth info and two singleton fields, so every test begins uninitialized. Callbacks from the
 * plugin side collect in answers. The stub.estvSwitches property is read by the server to change
 * its replies, and it is cleared after each test.
 */
package com.tencent.estv.livesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tencent.estv.floatwindow.service.OverlayUtil;
import com.tencent.estv.home.ESTVHomeActivity;
import com.tencent.estv.home.pluginproc.BoxApi;
import com.tencent.estv.host.PluginManagerWrap;
import com.tencent.estv.livesdk.gameproc.ESTPluginManager;
import com.tencent.estv.livesdk.listener.GameCBReceiver;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.InitState;
import com.tencent.estv.livesdk.pluginproc.bean.AuthBean;
import com.tencent.estv.livesdk.pluginproc.download.FileFetcher;
import com.tencent.estv.livesdk.pluginproc.download.PluginFileFetcher;
import com.tencent.estv.livesdk.service.ESTPluginStarter;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.livesdk.utils.MSDKUtil;
import com.tencent.estv.livesdk.utils.SPUtils;
import com.tencent.estv.shadow.common.whitelist.PluginDataHolder;
import com.tencent.tmgp.dnftest.DNFMainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LiveSdkTest {
    /**
     * Init parameters whose only format slot is secretKey, so init(secret) varies just the key:
     * demo-secret gives a successful init and wrong-secret one the server refuses. gameCallObjName
     * and gameCallObjMethod match the LiveSDK.OnMessage(...) wrapper seen on every reply Unity
     * receives.
     */
    private static final String PARAMS = "{\"sdkAppId\":\"estv-demo\",\"secretKey\":\"%s\",\"openId\":\"o1\",\"gameUid\":\"u1\","
            + "\"areaId\":\"1\",\"partition\":\"2\",\"accountType\":\"1\",\"appId\":\"app\",\"model\":\"Pixel 8\","
            + "\"gameCallObjName\":\"LiveSDK\",\"gameCallObjMethod\":\"OnMessage\"}";
    private DNFMainActivity activity;
    /**
     * Synchronized because plugin callbacks may add from other threads while await polls the size.
     */
    private final List<String> answers = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void launch() throws Exception {
        // The server comes up before the activity is built, and every test in this class relies on
        // it.
        stubserver.GameServer.start();
        activity = Robolectric.buildActivity(DNFMainActivity.class).setup().get();
        // Each test is a new game: the live module's process state starts over.
        InitState.curState = InitState.UNINITIALIZED;
        // Without clearing, auth data from an earlier test would still be present when the next
        // init runs.
        InitData.getInstance().authInfo = null;
        // Each pair is a class name and a field to null. PluginManagerWrap.INSTANCE is static, so
        // it is set on a null target. mPluginController belongs to the ESTPluginStarter singleton,
        // so it is set on that instance. This keeps a controller or manager from a previous test
        // from being reused.
        for (String[] f : new String[][]{{"com.tencent.estv.livesdk.service.ESTPluginStarter", "mPluginController"},
                {"com.tencent.estv.host.PluginManagerWrap", "INSTANCE"}}) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(field.getDeclaringClass() == PluginManagerWrap.class ? null : ESTPluginStarter.getInstance(), null);
        }
        // Empties the reply queue so that init reads the reply to its own call, not one left over
        // from the last test.
        UnityPlayer.messages.clear();
    }

    @After
    public void settings() {
        // Runs after every test so that a switch list set by one test cannot change the answers in
        // the next.
        System.clearProperty("stub.estvSwitches");
    }

    /**
     * Polls for at most 500 rounds. Each round advances the paused main looper by 10 ms and then
     * sleeps 10 ms of real time, because the work crosses both clocks. The condition is checked
     * before each round, and ok keeps the last result. A condition that only becomes true during
     * the 500th round is never rechecked and fails the assertion.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 500 && !(ok = done.getAsBoolean()); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(ok);
    }

    private String init(String secret) throws InterruptedException {
        // Builds the init parameters with the given secret and waits for the first reply Unity
        // gets. It removes that reply, so later checks see only newer messages. The reply is
        // LiveSDK.OnMessage({"type":"3","data":"1"}) on success and the same with data "0" when
        // the server refuses.
        ESTPluginManager.init(activity, String.format(PARAMS, secret), 1);
        await(() -> !UnityPlayer.messages.isEmpty());
        return UnityPlayer.messages.remove(0);
    }

    private Intent nextStarted() throws InterruptedException {
        // A one-element array lets the lambda hand the intent out. getNextStartedActivity consumes
        // each intent, so successive calls return the started activities in order.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Asks for availability before init, initializes, and then initializes a second time. Each
     * init call gets exactly one reply of its own.
     */
    @Test
    public void initRunsTheFlowInThePluginServiceAndTellsUnityOnceForEachCall() throws Exception {
        // Kept so that the default handler can be put back once the plugin's init has run, leaving
        // later tests with the original.
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        // Nulls the crash manager's singleton first, so the non-null check after init proves that
        // this init created it.
        java.lang.reflect.Field crashes = com.dravovik.crashsight.crashreport.crash.CrashManager.class.getDeclaredField("instance");
        crashes.setAccessible(true);
        crashes.set(null, null);
        // Before init, available answers type 3, the same answer as after a refused init or for an
        // empty product id.
        assertEquals("{\"type\":\"3\"}", ESTPluginManager.available("p1"));
        assertEquals("LiveSDK.OnMessage({\"type\":\"3\",\"data\":\"1\"})", init("demo-secret"));
        // The plugin's init switches the crash reports on.
        assertTrue(com.dravovik.crashsight.crashreport.crash.CrashManager.getInstance() != null);
        Thread.setDefaultUncaughtExceptionHandler(system);
        assertTrue(InitState.isInitialedForNative());
        // The zip lives under a folder named after sdkAppId from PARAMS, so estv-demo gives
        // estv-demo-RELEASE.
        assertTrue(InitData.getInstance().pluginZipFile.getPath().endsWith("estv/estv-demo-RELEASE/estv-plugin.zip"));
        assertEquals(1, InitData.getInstance().pluginVersion);
        // A second init on a module that is already initialized is still answered with success.
        assertEquals("LiveSDK.OnMessage({\"type\":\"3\",\"data\":\"1\"})", init("demo-secret"));
    }

    /**
     * Eleven seconds of looper time let the timed steps after init run before the last bound
     * connection is taken as the plugin's. The count staying the same once the old connection has
     * dropped out shows that exactly one new binding replaced it.
     */
    @Test
    public void aForcedKillOfThePluginProcessRebindsItsService() throws Exception {
        init("demo-secret");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        org.robolectric.shadows.ShadowApplication app = Shadows.shadowOf(activity.getApplication());
        int bound = app.getBoundServiceConnections().size();
        android.content.ServiceConnection plugin = app.getBoundServiceConnections().get(bound - 1);
        com.tencent.estv.livesdk.gameproc.InitChecker.mayQuitLiveProcess(activity, true, () -> { });
        // The killed process's service drops; a new connection takes its place.
        plugin.onServiceDisconnected(null);
        assertFalse(app.getBoundServiceConnections().contains(plugin));
        assertEquals(bound, app.getBoundServiceConnections().size());
    }

    /**
     * A refused init leaves every entry point closed: availability reads type 3, no switch is on,
     * and opening a page or the float player returns false.
     */
    @Test
    public void aRequestTheServerRefusesFailsInitAndKeepsTheModuleClosed() throws Exception {
        assertEquals("LiveSDK.OnMessage({\"type\":\"3\",\"data\":\"0\"})", init("wrong-secret"));
        assertEquals("{\"type\":\"3\"}", ESTPluginManager.available("p1"));
        assertFalse(ESTPluginManager.available2());
        assertFalse(ESTPluginManager.getSwitch("box_switch"));
        assertFalse(ESTPluginManager.firePlugin(activity, "p1", 3));
        assertFalse(ESTPluginManager.showFloatPlayer("p1", "{}"));
    }

    /**
     * firePlugin sets ForegroundCheck.isEnterToBox and starts the home page with source 3 and the
     * tab id as extras. Finishing that page clears the flag and sends Unity a type 1 message with
     * data 0.
     */
    @Test
    public void thePluginPagesOpenWithTheirExtrasAndLeavingOneTellsUnity() throws Exception {
        init("demo-secret");
        assertTrue(ESTPluginManager.firePlugin(activity, "p1", 3, "tab2"));
        assertTrue(ForegroundCheck.isEnterToBox);
        Intent home = nextStarted();
        assertEquals(ESTVHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(3, home.getIntExtra("KEY_SOURCE", 0));
        assertEquals("tab2", home.getStringExtra("KEY_JUMP_TABID"));
        // The started intent is run as a real activity so that its lifecycle, including finish,
        // takes place.
        Activity page = Robolectric.buildActivity(ESTVHomeActivity.class, home).setup().get();
        page.finish();
        await(() -> UnityPlayer.messages.contains("LiveSDK.OnMessage({\"type\":\"1\",\"data\":\"0\"})"));
        assertFalse(ForegroundCheck.isEnterToBox);

        // The room opens with KEY_SOURCE 10, not the anchorSource of 4 from the JSON. The
        // productId p2 is stored on the shared PluginDataHolder.
        ESTPluginManager.openAnchorRoom("{\"productId\":\"p2\",\"anchorId\":\"a9\",\"platId\":\"2\",\"anchorSource\":4}");
        Intent room = nextStarted();
        assertEquals(10, room.getIntExtra("KEY_SOURCE", 0));
        assertEquals("a9", room.getStringExtra("KEY_ANCHOR_ID"));
        assertEquals("p2", PluginDataHolder.getInstance().productId);
        assertTrue(ESTPluginManager.openCommunity("https://community.example/1"));
        assertEquals("https://community.example/1", nextStarted().getStringExtra("KEY_OPEN_URL"));
    }

    /**
     * The switch list is set before init so that it is part of the init answer. With box_switch
     * on, p1 is available (type 1), while an empty id is still type 3. popup_win_switch opens the
     * pop window but not the community pop. Quitting needs a non-null activity.
     */
    @Test
    public void switchesAvailabilityAndThePopupFollowTheServer() throws Exception {
        System.setProperty("stub.estvSwitches", "box_switch,popup_win_switch");
        init("demo-secret");
        assertEquals("{\"type\":\"1\"}", ESTPluginManager.available("p1"));
        assertEquals("{\"type\":\"3\"}", ESTPluginManager.available(""));
        assertTrue(ESTPluginManager.getSwitch("popup_win_switch"));
        assertFalse(ESTPluginManager.getSwitch("anti_addiction_switch"));
        assertFalse(ESTPluginManager.openCommunityPop());
        assertTrue(ESTPluginManager.openPopWindow());
        assertEquals("com.tencent.estv.LivePopActivity", nextStarted().getComponent().getClassName());
        assertFalse(ESTPluginManager.quitLiveSdk(null, ""));
        assertTrue(ESTPluginManager.quitLiveSdk(activity, ""));
    }

    /**
     * Each float-player call returns true at once. The overlay state then changes asynchronously
     * to shown, hidden and closed, and the back notice is kept verbatim in OverlayUtil.notified.
     */
    @Test
    public void theFloatPlayerAndTheParamsGoToThePlugin() throws Exception {
        init("demo-secret");
        assertTrue(ESTPluginManager.showFloatPlayer("p1", "{}"));
        await(() -> OverlayUtil.state.equals("shown"));
        assertTrue(ESTPluginManager.hideFloatPlayer("p1", "{}"));
        await(() -> OverlayUtil.state.equals("hidden"));
        assertTrue(ESTPluginManager.notifyFloatPlayer2Back("{\"back\":1}"));
        assertTrue(ESTPluginManager.closeFloatPlayer("p1", "{}"));
        await(() -> OverlayUtil.state.equals("closed"));
        assertEquals("{\"back\":1}", OverlayUtil.notified);
        // Cleared so that only the two calls below are counted. They are checked with contains
        // because they may arrive in either order.
        BoxApi.calls.clear();
        ESTPluginManager.updateStartParams(activity, "{\"room\":\"7\"}");
        ESTPluginManager.getAnchorBusList("x");
        await(() -> BoxApi.calls.size() == 2);
        assertTrue(BoxApi.calls.contains("updateParams {\"room\":\"7\"}"));
        assertTrue(BoxApi.calls.contains("getAnchorBusList x"));
        // The content URI is built as the package name plus .fileprovider/plugin/estv-plugin.zip.
        ESTPluginManager.initDemoSetting(activity, "com.example.demo");
        assertEquals("content://com.example.demo.fileprovider/plugin/estv-plugin.zip", SettingConstants.PLUGIN);
    }

    /**
     * Both engine calls are answered with 0 success. The type 5 message reaches the listener and
     * Unity unchanged. The data of the type 99 message ends up stored as the in-game debug config.
     */
    @Test
    public void thePluginsMessagesReachUnityTheListenerAndTheSettingsAndAreAnswered() throws Exception {
        init("demo-secret");
        List<String> heard = new ArrayList<>();
        GameCBReceiver.setListener(heard::add);
        PluginDataHolder.getInstance().callGameEngine("{\"type\":\"5\",\"withoutback\":\"1\"}", (code, data) -> answers.add(code + " " + data));
        PluginDataHolder.getInstance().callGameEngine("{\"type\":\"99\",\"data\":\"{}\"}", (code, data) -> answers.add(code + " " + data));
        await(() -> answers.size() == 2);
        assertEquals("[0 success, 0 success]", answers.toString());
        assertEquals("[{\"type\":\"5\",\"withoutback\":\"1\"}]", heard.toString());
        await(() -> "{}".equals(SPUtils.SPGetString(activity, SPUtils.DEBUG_CONFIG_IN_GAME)));
        assertTrue(UnityPlayer.messages.contains("LiveSDK.OnMessage({\"type\":\"5\",\"withoutback\":\"1\"})"));
    }

    /**
     * The pay answer has outer code 0 even though the result inside has type -1. GetMSDKUrl adds
     * the parameter set with setMsdkParam to the URL's query, and slashes come back escaped as \/
     * in the JSON. The web view call fails with -1, and ProcResetData, sent without parameters, is
     * refused as unsupported.
     */
    @Test
    public void thePluginsCallsIntoTheGameAnswerUnpaidAndUnsupported() throws Exception {
        init("demo-secret");
        MSDKUtil.setMsdkParam("openid=o1");
        PluginDataHolder holder = PluginDataHolder.getInstance();
        holder.callGameProcess("MidasPay", "{\"offerId\":\"of1\",\"num\":60}", null, (code, data) -> answers.add(code + " " + data));
        // Each await waits for one more answer, so answers.get(0) and get(1) belong to the first
        // two calls. The last two calls are only counted, and the assertions fix their order.
        await(() -> answers.size() == 1);
        holder.callGameProcess("GetMSDKUrl", "{\"url\":\"https://x.example/a\"}", null, (code, data) -> answers.add(code + " " + data));
        await(() -> answers.size() == 2);
        holder.callGameProcess("OpenMSDKWebView", "{\"url\":\"https://x.example/a\"}", null, (code, data) -> answers.add(code + " " + data));
        holder.callGameProcess("ProcResetData", (code, data) -> answers.add(code + " " + data));
        await(() -> answers.size() == 4);
        assertEquals("0 {\"type\":-1,\"tips\":\"支付出错\",\"result\":\"unpaid (release, offer of1)\"}", answers.get(0));
        assertEquals("0 {\"url\":\"https:\\/\\/x.example\\/a?openid=o1\"}", answers.get(1));
        assertEquals("-1 openWebView fail", answers.get(2));
        assertEquals("-1 unsupported method: ProcResetData", answers.get(3));
    }

    /**
     * Sets up a local plugin zip whose config.json says version 4, under an AuthBean with default
     * fields. The fetcher with version 0 reports success with the local version 4 exactly once.
     * There is no await, so the assertion holds only if the callback runs before start returns.
     */
    @Test
    public void anEmptyUpdateConfigKeepsTheLocalPluginAndSucceedsOnce() throws Exception {
        FilePath.init(activity, "fetch");
        InitData.getInstance().authInfo = new AuthBean();
        // Creates or truncates the plugin file; the zip stream below then writes the real
        // contents.
        java.nio.file.Files.write(FilePath.FILE_PLUGIN.toPath(), new byte[0]);
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(FilePath.FILE_PLUGIN))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("config.json"));
            zip.write("{\"version\":4}".getBytes());
        }
        FileFetcher fetcher = new PluginFileFetcher();
        fetcher.setCallback(new FileFetcher.Callback() {
            @Override
            public void onSuccess(File file, long version) {
                answers.add("ok " + version);
            }

            @Override
            public void onFail(String reason) {
                answers.add("fail " + reason);
            }
        });
        fetcher.start(activity, 0);
        assertEquals("[ok 4]", answers.toString());
    }
}
