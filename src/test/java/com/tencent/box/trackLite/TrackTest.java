/*
 * Checks event reporting and file download against GameServer, which collects each received report
 * as a map in GameServer.reports. Each test first resets the shared singletons. It then makes its
 * calls and polls with await until the expected reports or callback results arrive, because
 * delivery happens off the test thread.
 */
package com.tencent.box.trackLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.tencent.box.trackLite.http.HttpCallback;
import com.tencent.box.trackLite.http.HttpClient;
import com.tencent.box.trackLite.http.HttpFileCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {
    /**
     * Callback results may be added from whatever thread delivers them, hence a copy-on-write
     * list; they are read back by index in arrival order.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        // Cleared so that index 0 below is this test's first report.
        GameServer.reports.clear();
        // Each test is a new process: a Track left initialised by an earlier test is ended.
        Track.getInstance().initialized = false;
        // The NetStateHelper singleton's receiver field is nulled by reflection, so no receiver
        // from an earlier test is still held.
        java.lang.reflect.Field receiver = com.tencent.box.trackLite.net.NetStateHelper.class.getDeclaredField("receiver");
        receiver.setAccessible(true);
        receiver.set(com.tencent.box.trackLite.net.NetStateHelper.getInstance(), null);
    }

    /**
     * Polls up to 500 rounds, about 5 s in all. Each round runs 10 ms of shadow main-looper time
     * and sleeps 10 ms so worker threads can progress. On timeout it fails with the list's
     * contents as the message.
     */
    private void await(int count, List<?> list) throws InterruptedException {
        for (int i = 0; i < 500 && list.size() < count; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(list.toString(), list.size() >= count);
    }

    @Test
    public void eventsAreReportedOnlyAfterInitWithTheProvidersValues() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IParamProvider provider = new IParamProvider() {
            public String getEnv() { return "test"; }
            public String getRoomID() { return "room 1"; }
            public String getMatchName() { return "final"; }
            public String getTournamentId() { return "t1"; }
        };
        Track track = Track.getInstance().setIsDebug(true).setContentProvider(new ContentProvider.Builder(provider).build());
        // Sent before init and expected never to reach the server, so the first report is open and
        // the total stays at one.
        track.event("before_init", null);
        track.init(context);
        track.event("open", track.buildAdditionParamsMap("a", "b"));
        await(1, GameServer.reports);
        Map<String, String> report = GameServer.reports.get(0);
        assertEquals("open", report.get("event_code"));
        assertEquals("room 1", report.get("room_id"));
        assertEquals("b", report.get("v2"));
        assertEquals("test", report.get("env"));

        // All-empty arguments are expected to come back through onFail with code 400.
        track.eventToSpecialChannel("", "", "", "", "", null, new HttpCallback() {
            public void onSuccess(String response) { got.add("ok " + response); }
            public void onFail(int code, String msg) { got.add("fail " + code); }
        });
        await(1, got);
        assertEquals("fail 400", got.get(0));
        track.destroy();
        track.event("after_destroy", null);
        // A fixed wait gives any report sent after destroy time to arrive before the count is
        // checked.
        Thread.sleep(200);
        assertEquals(1, GameServer.reports.size());
    }

    @Test
    public void downloadsGiveTheBodyOrTheFailure() throws Exception {
        HttpClient.getInstance().download("https://sdk.packapi.example/native/pack/file/g9.zip", new HttpFileCallback() {
            public void onSuccess(byte[] file) { got.add("file " + (file[0] == 'P' && file[1] == 'K')); }
            public void onFail(int code, String msg) { got.add("fail " + code); }
        });
        await(1, got);
        assertEquals("file true", got.get(0));
        // A path the server answers with 404, which is expected through onFail.
        HttpClient.getInstance().download("https://127.0.0.1/none", new HttpFileCallback() {
            public void onSuccess(byte[] file) { got.add("file"); }
            public void onFail(int code, String msg) { got.add("fail " + code); }
        });
        await(2, got);
        assertEquals("fail 404", got.get(1));
    }
}
