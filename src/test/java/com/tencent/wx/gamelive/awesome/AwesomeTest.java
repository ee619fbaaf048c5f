/*
 * Robolectric tests drive the highlight-recording flow through WXGameJetpack and WxGameAwesome,
 * with LiveTestSupport supplying the activity, the event delegate and a callback whose calls are
 * awaited as strings. Most tests first call supported(), which makes the support check answer 0,
 * and then judge the flow only by outside state: rows in GameRecordDbDao, the day's upload byte
 * count in AwesomeSpManager and the shared WXLivePush state. Background work moves on through
 * idle(), which steps the main looper and real time together, and every wait is a bounded polling
 * loop of a few seconds. System properties named stub.* choose what the services seen by the test
 * answer, such as which users are allowed and the server's verdict on a round.
 */
package com.tencent.wx.gamelive.awesome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;

import com.tencent.wx.gamelive.LiveTestSupport;
import com.tencent.wx.gamelive.WXGameJetpack;
import com.tencent.wx.gamelive.WXLivePush;
import com.tencent.wx.gamelive.WxGameAwesome;
import com.tencent.wx.gamelive.awesome.db.GameRecordDbDao;
import com.tencent.wx.gamelive.awesome.db.GameRecordInfo;
import com.tencent.wx.gamelive.awesome.db.GameVideoInfoModel;
import com.tencent.wx.gamelive.codec.WxMediaData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AwesomeTest {
    /**
     * The openid "aw1" is the value supported() puts in stub.awesomeUsers, so this user passes the
     * check only while that property lists it.
     */
    private static final String USER = "{\"openid\":\"aw1\",\"appid\":\"wxapp1\",\"renderer\":\"gl\",\"access_token\":\"tok\"}";
    private LiveTestSupport live;
    private WXGameJetpack jetpack;
    private GameRecordDbDao db;

    @Before
    public void setUp() throws Exception {
        live = new LiveTestSupport();
        jetpack = new WXGameJetpack();
        jetpack.setLiveEventDelegate(live.delegate);
        // The same store the code under test writes rounds into, so the tests read each round's
        // row back by its round id and expect it to be gone once the round has ended.
        db = GameRecordDbDao.getInstance(live.activity);
        // Several tests assert IDLE or RECORDING on this shared state, so each test starts from
        // IDLE.
        WXLivePush.sharedInstance().setmState(WXLivePush.LiveState.LIVE_STATE_IDLE);
    }

    /**
     * Precondition for every recording test: chat app 8.0.40 installed, USER allowed, and a check
     * result of exactly 0. Clearing the events before and after keeps a later await from matching
     * this check's onResult.
     */
    private void supported() throws Exception {
        live.events.clear();
        live.installChatApp("8.0.40");
        // With any other value, as supportCheckAnswersPerUser shows, the same check answers -5.
        System.setProperty("stub.awesomeUsers", "aw1");
        WxGameAwesome.checkAwesomeSupport(USER, live.activity, false, live.callback);
        assertEquals("onResult[0, awesome video support]", live.await("onResult"));
        live.events.clear();
        idle(500); // the support check's own look at the local rounds settles first
    }

    /**
     * Steps the paused main looper by 10 ms and also sleeps 10 ms of real time, so that posted
     * tasks and background threads both progress. For example, idle(500) runs 50 such steps.
     */
    private void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void supportCheckAnswersPerUser() throws Exception {
        // The order of the cases matters: with no chat app installed the answer is -3, with the
        // app but an empty user string it is -7, and with a user who is not allowed it is -5.
        WxGameAwesome.checkAwesomeSupport(USER, live.activity, false, live.callback);
        assertTrue(live.await("onResult").startsWith("onResult[-3,"));
        live.installChatApp("8.0.40");
        live.events.clear();
        WxGameAwesome.checkAwesomeSupport("", live.activity, false, live.callback);
        assertTrue(live.await("onResult").startsWith("onResult[-7,"));
        System.setProperty("stub.awesomeUsers", "someone-else");
        live.events.clear();
        WxGameAwesome.checkAwesomeSupport(USER, live.activity, false, live.callback);
        assertTrue(live.await("onResult").startsWith("onResult[-5,"));
        supported();
    }

    @Test
    public void roundsAreRecordedAndEndedAndAStopWithoutARoundIsRefused() throws Exception {
        supported();
        // r2 checks that a second round works once the first has fully ended.
        for (String round : new String[]{"r1", "r2"}) {
            jetpack.startRecording(round, false);
            idle(100);
            // A started round reports its frame rate as an extra event, and the recorded row has
            // flow status 1 and an existing folder.
            assertEquals("onExtraEvent[{\"onAwesomeStartFps\":30}]", live.await("onExtraEvent"));
            live.events.clear();
            GameRecordInfo row = db.selectByRoundId(round);
            assertEquals(1, row.getFlowStatus());
            assertTrue(new File(row.getPathDir()).isDirectory());
            jetpack.recordGameEvent(1, "{\"kill\":1}");
            jetpack.recordGameEvent(2, "{\"kill\":2}");
            // Gives the recording time to run before it is stopped.
            Thread.sleep(500);
            long before = AwesomeSpManager.getInstance(live.activity).getTodayUploadSize();
            jetpack.stopRecording(round);
            // The round's events go up, the server asks for its video, which goes up too.
            assertTrue(awaitTodayBytes(before + 1) > before);
            // Waits up to 300 steps, each at least 20 ms (10 ms of sleep inside idle plus the
            // looper step), for the ended round's row to be deleted.
            for (int i = 0; i < 300 && db.selectByRoundId(round) != null; i++) idle(10);
            assertNull(db.selectByRoundId(round));
            assertEquals(WXLivePush.LiveState.LIVE_STATE_IDLE, WXLivePush.sharedInstance().getState());
            // A new round may start only a second after the last one started.
            jetpack.startRecording("too-soon", false);
            // The start is refused, so no row is ever written for it.
            assertNull(db.selectByRoundId("too-soon"));
            // Moves past the one-second gap so that the next loop pass can start its round.
            Thread.sleep(1000);
        }
        // A stop for a round that was never started changes nothing and leaves the state IDLE.
        jetpack.stopRecording("never-started");
        assertEquals(WXLivePush.LiveState.LIVE_STATE_IDLE, WXLivePush.sharedInstance().getState());
    }

    @Test
    public void anEarlyInterruptEndsTheRoundOnceTheWindowHasPassed() throws Exception {
        supported();
        jetpack.startRecording("r3", false);
        idle(50);
        // Sent 50 ms into the round, the interrupt is held rather than acted on: the state stays
        // RECORDING until the window has passed, and after 700 ms more the round has ended and its
        // row is gone.
        jetpack.interruptRecording("too early");
        assertEquals(WXLivePush.LiveState.LIVE_STATE_RECORDING, WXLivePush.sharedInstance().getState());
        idle(700);
        assertEquals(WXLivePush.LiveState.LIVE_STATE_IDLE, WXLivePush.sharedInstance().getState());
        assertNull(db.selectByRoundId("r3"));
    }

    @Test
    public void segmentMarksBecomeTimesInsideTheKeptWindows() {
        WxMediaData data = new WxMediaData("unused", WxMediaData.RECORD_MODE_SEGMENT);
        // Under Robolectric SystemClock.sleep moves the emulated clock without waiting, so the
        // marks fall at exact times. The data starts at 0 s and "a" is marked at 10 s.
        SystemClock.sleep(10_000);
        data.markSegmentEvent("a", -2, 3);   // keeps 8..13 s
        SystemClock.sleep(2_000);
        data.markNormalEvent("inside");      // 12 s, inside the window
        SystemClock.sleep(1_000);
        data.markSegmentEvent("b", -2, 3);   // keeps 11..16 s, merged with the first: 8..16 s
        SystemClock.sleep(20_000);
        data.markNormalEvent("outside");     // 33 s, in no window
        data.markSegmentEvent("c", -2, 10);  // keeps 31..43 s, clipped at the stop
        // The times are read at 37 s, which cuts window c, meant to run to 43 s, short.
        SystemClock.sleep(4_000);
        Map<String, Long> times = data.getAllEventTime();
        // Event times are offsets in the kept output, not in the recording: "a" at 10 s minus the
        // window start of 8 s gives 2000 ms.
        assertEquals(Long.valueOf(2_000), times.get("a"));
        assertEquals(Long.valueOf(4_000), times.get("inside"));
        assertEquals(Long.valueOf(5_000), times.get("b"));
        // The merged first window adds 8 s (8 to 16 s), and "c" at 33 s lies 2 s into the second
        // window, which starts at 31 s, giving 8000 + 2000.
        assertEquals(Long.valueOf(8_000 + 2_000), times.get("c"));
        // Only rules out "outside" landing in the first kept span, 0 to 8 s of the output.
        assertFalse(times.containsKey("outside") && times.get("outside") < 8_000);
        data.release();
    }

    /**
     * Writes a round as the code under test would find it on disk and in the database. The video's
     * bytes are "video of " plus the round id, so the expected upload size is known in advance:
     * "video of w1" is 11 bytes and "video of old-wait" is 17.
     */
    private GameRecordInfo seedRound(String roundId, int status, long startMs, boolean withVideo) throws Exception {
        File dir = new File(live.activity.getExternalFilesDir(null), "awesomeMoment/" + roundId);
        dir.mkdirs();
        GameRecordInfo row = new GameRecordInfo();
        row.setRoundId(roundId);
        row.setPathDir(dir.getPath());
        row.setFlowStatus(status);
        row.setStartRecordTimeMs(startMs);
        if (withVideo) {
            File video = new File(dir, "awesomeVideo1.mp4");
            Files.write(video.toPath(), ("video of " + roundId).getBytes());
            GameVideoInfoModel model = new GameVideoInfoModel();
            model.setLocalFilePath(video.getPath());
            row.setGameVideoInfoList(Collections.singletonList(model));
            row.setAllVideoSize(video.length());
        }
        db.insertOrUpdate(row);
        return row;
    }

    /**
     * Polls the day's upload counter up to 300 times and returns the last value read. On timeout
     * this can be below atLeast, and the caller's assertion then fails.
     */
    private long awaitTodayBytes(long atLeast) throws InterruptedException {
        long size = 0;
        for (int i = 0; i < 300 && (size = AwesomeSpManager.getInstance(live.activity).getTodayUploadSize()) < atLeast; i++) {
            idle(10);
        }
        return size;
    }

    @Test
    public void waitingRoundsUploadOnWifiAndCountTheDaysBytes() throws Exception {
        supported();
        seedRound("w1", 4, System.currentTimeMillis(), true);
        seedRound("w2", 4, System.currentTimeMillis(), true);
        long before = AwesomeSpManager.getInstance(live.activity).getTodayUploadSize();
        AwesomeRecordManager.getInstance(live.activity).retryUploadVideoInWifi();
        // The first round goes at once, the next two minutes later.
        assertEquals(before + "video of w1".length(), awaitTodayBytes(before + 1));
        assertEquals(4, db.selectByRoundId("w2").getFlowStatus());
    }

    @Test
    public void pendingRoundsAreAskedAboutAndExpiredOnesRemoved() throws Exception {
        supported();
        long now = System.currentTimeMillis();
        // Four days is 345,600,000 ms. A done round (status 9) of that age is removed, a waiting
        // round (status 4) of that age is kept, and a waiting round eight days old is removed.
        seedRound("old-done", 9, now - 4L * 24 * 3600 * 1000, false);
        seedRound("old-wait", 4, now - 4L * 24 * 3600 * 1000, true);
        seedRound("stale-wait", 4, now - 8L * 24 * 3600 * 1000, true);
        AwesomeRecordManager.getInstance(live.activity).clearExpiredVideo();
        assertNull(db.selectByRoundId("old-done"));
        assertNotNull(db.selectByRoundId("old-wait"));
        assertNull(db.selectByRoundId("stale-wait"));

        // The server tells to upload now: the video goes up, is reported and the round is done.
        System.setProperty("stub.roundVerdict", "3");
        long before = AwesomeSpManager.getInstance(live.activity).getTodayUploadSize();
        // With the verdict set to 3, the kept round's 17 bytes are counted and its row is deleted
        // afterwards.
        AwesomeRecordManager.getInstance(live.activity).checkLocalVideoStatus();
        assertEquals(before + "video of old-wait".length(), awaitTodayBytes(before + 1));
        for (int i = 0; i < 300 && db.selectByRoundId("old-wait") != null; i++) idle(10);
        assertNull(db.selectByRoundId("old-wait"));
    }

    @Test
    public void scoresAreOrderedLowestFirst() {
        GameRecordInfo low = new GameRecordInfo();
        low.setScore(1);
        GameRecordInfo high = new GameRecordInfo();
        high.setScore(9);
        // The input puts the high score first, so the result's first element can only be 1 if the
        // list was reordered.
        assertEquals(1, WxGameAwesome.orderByLowestScore(java.util.Arrays.asList(high, low)).get(0).getScore());
    }

    @Test
    public void anIncomingCallInterruptsTheRound() throws Exception {
        // The permission is granted before supported(), so the call listener can be registered
        // during the check.
        Shadows.shadowOf(live.activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // The call listener is registered once a process; this test's phone is a new one.
        java.lang.reflect.Field registered = WxGameAwesome.class.getDeclaredField("havePhoneState");
        registered.setAccessible(true);
        registered.set(null, false);
        supported();
        // Keeps the round start clear of the one-second gap after the last start.
        Thread.sleep(1000);
        jetpack.startRecording("call1", false);
        idle(100);
        assertNotNull(db.selectByRoundId("call1"));
        // Lets the round run about 700 ms, since anEarlyInterrupt... shows that an interrupt this
        // early is held back.
        Thread.sleep(600);
        android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager)
                live.activity.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        // The shadow telephony service tells its registered listeners about a ringing call, and
        // the test expects this to end the round and delete its row.
        Shadows.shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING, "123");
        idle(300);
        assertNull(db.selectByRoundId("call1"));
        assertEquals(WXLivePush.LiveState.LIVE_STATE_IDLE, WXLivePush.sharedInstance().getState());
    }

    @Test
    public void telemetryIsAcceptedByTheServer() throws Exception {
        supported();
        // Either callback completes the future, so a failure appears in the assertion with its
        // message instead of as a timeout.
        java.util.concurrent.CompletableFuture<String> result = new java.util.concurrent.CompletableFuture<>();
        new com.tencent.wx.gamelive.awesome.cgi.CgiDataReport().report(
                com.tencent.wx.gamelive.base.WXGameDataCenter.getInstance().getWxGameUserInfo(),
                new org.json.JSONObject().put("log_id", 29143).put("custom_data", new org.json.JSONObject().put("OpId", 6)),
                new com.tencent.wx.gamelive.awesome.cgi.CgiDataReport.CgiDataReportCallback() {
                    public void onFailed(String failMsg) { result.complete("failed " + failMsg); }
                    public void onSuccess() { result.complete("ok"); }
                });
        assertEquals("ok", result.get(10, java.util.concurrent.TimeUnit.SECONDS));
    }

    @Test
    public void aSemiAutomaticTestFileRecordsItsRounds() throws Exception {
        File dir = new File(live.activity.getExternalFilesDir(null), "awesomeMoment");
        dir.mkdirs();
        // The file has to exist before supported(), because auto-test mode is expected to turn on
        // after the check. Its play list clears the rounds and then plays round sat1 with one
        // event of type 7.
        Files.write(new File(dir, "semiAutoTest.json").toPath(), ("{\"enableTest\":1,\"setTestMode\":1,\"playList\":["
                + "{\"cmd\":\"clearRounds\",\"nextGapTime\":1},"
                + "{\"cmd\":\"autoRound\",\"roundId\":\"sat1\",\"duration\":1,"
                + "\"eventList\":[{\"eventType\":7,\"eventTime\":0.2}]}]}").getBytes());
        supported();
        for (int i = 0; i < 100 && !WxGameAwesome.isAwesomeAutoTest(); i++) idle(10);
        assertTrue(WxGameAwesome.isAwesomeAutoTest());
        boolean seen = false;
        for (int i = 0; i < 300 && !seen; i++) {
            idle(10);
            seen = db.selectByRoundId("sat1") != null;
        }
        assertTrue(seen);
        // The round ends by itself when the played round is over, and the state goes back to IDLE
        // without a stop call from the test.
        for (int i = 0; i < 300 && WXLivePush.sharedInstance().getState() != WXLivePush.LiveState.LIVE_STATE_IDLE; i++) idle(10);
        assertEquals(WXLivePush.LiveState.LIVE_STATE_IDLE, WXLivePush.sharedInstance().getState());
    }

    @org.junit.After
    public void endTestMode() {
        // The auto-test flag is static, so it is cleared after each test to keep it from reaching
        // the next one.
        WxGameAwesome.setAwesomeAutoTest(false);
    }
}
