/*
 * Tests the crash report module end to end under Robolectric, with a stub server that records each
 * upload in GameServer.crashes. Before each test that list is emptied, every singleton's instance
 * field and LogUtil.isInited are reset by reflection, and the default uncaught handler becomes a
 * no-op. After each test the handler, the strategy, MAX_CRASH_LOG_LENGTH and the stub's strategy
 * property are put back, so what one test sets does not reach the next.
 */
package com.dravovik.crashsight.crashreport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.database.Cursor;
import android.util.Base64;

import com.dravovik.crashsight.crashreport.common.db.DbManager;
import com.dravovik.crashsight.crashreport.common.info.ComInfoManager;
import com.dravovik.crashsight.crashreport.common.strategy.StrategyManager;
import com.dravovik.crashsight.crashreport.common.utils.LogUtil;
import com.dravovik.crashsight.crashreport.crash.CrashManager;
import com.dravovik.crashsight.crashreport.crash.cc.CcStrategy;
import com.dravovik.crashsight.crashreport.crash.oom.OomHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import stubserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test object is created and restored in endProcess.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void newProcess() throws Exception {
        GameServer.start();
        GameServer.crashes.clear();
        // Singletons keep the first application they see; each test is a new process.
        for (Class<?> c : new Class<?>[]{ComInfoManager.class, DbManager.class, CrashManager.class, OomHandler.class,
                StrategyManager.class, com.dravovik.crashsight.crashreport.common.upload.UploadManager.class,
                com.dravovik.crashsight.crashreport.crash.anr.AnrHandler.class,
                com.dravovik.crashsight.crashreport.crash.jni.NativeCrashHandler.class}) {
            // A renamed field makes getDeclaredField throw NoSuchFieldException, which fails every
            // test in setup.
            setStatic(c, "instance", null);
        }
        setStatic(LogUtil.class, "isInited", false);
        // What the system does with a crash after the module (ending the process) is not played here.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
    }

    @After
    public void endProcess() {
        Thread.setDefaultUncaughtExceptionHandler(before);
        // Hands the strategy a null map so values a test set do not carry into the next test.
        CcStrategy.getInstance().onHandleStrategyReceived(null);
        // Restored because the strategy test changes it to 64 << 10.
        CrashManager.MAX_CRASH_LOG_LENGTH = 20 * 1024;
        System.clearProperty("stub.crashStrategy");
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms up to 200 times, about ten seconds, then asserts once more so a
        // timeout fails the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    private static void crashOnAThread(String message) throws InterruptedException {
        // The uncaught exception goes to whatever default handler is installed at that point; join
        // returns only after that handler finishes on the thread, so the assertions that follow
        // see its work done.
        Thread thread = new Thread(() -> { throw new IllegalStateException(message); }, "fight");
        thread.start();
        thread.join();
    }

    private static String unzip(byte[] zip) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Only the first entry is read, so the log zip is expected to hold a single file.
            in.getNextEntry();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /** Whether the user log has the text yet (lines are added on the log's own thread). */
    private static boolean logHas(String text) {
        try {
            // Any failure to read or unzip counts as not yet, so await keeps polling.
            return unzip(LogUtil.getLogCompressBytes()).contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void aJavaCrashOnAThreadIsSavedUploadedHandedOnAndMarksTheNextStart() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before init, this is the handler the module is expected to pass the crash on
        // to; handedOn counts that hand-off.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        assertNull(CrashManager.getInstance());
        // Appended before init, so it is expected to be missing from the crash's user log.
        LogUtil.append("I", "game", "before init");

        CrashReport.initCrashReport(app, "app-1", false);
        LogUtil.append("I", "game", "entered town");
        // Crashing before the line has landed would make the log assertions below race.
        await(() -> logHas("entered town"));
        crashOnAThread("boss fight");

        assertEquals(1, GameServer.crashes.size());
        JSONObject crash = GameServer.crashes.get(0);
        assertEquals("app-1", crash.getString("appId"));
        assertEquals("fight", crash.getString("thread"));
        assertEquals("boss fight", crash.getString("message"));
        assertTrue(crash.getString("stack").startsWith("java.lang.IllegalStateException: boss fight"));
        // userLog holds Base64 without line breaks, wrapped around a zip of the log text.
        String log = unzip(Base64.decode(crash.getString("userLog"), Base64.NO_WRAP));
        assertTrue(log.contains("I game: entered town"));
        assertFalse(log.contains("before init"));
        assertEquals(1, handedOn.size());
        CrashManager manager = CrashManager.getInstance();
        assertEquals(crash.getString("uuid"), manager.getCrashUuid());
        // Zero stored crashes means the upload succeeded and nothing is kept for a retry.
        assertEquals(0, manager.countCrash());
        assertFalse(manager.isLastProcessCrashed());

        // Two further inits act as restarts: the first one after the crash sees the last process
        // as crashed, and the next does not, so the mark is consumed once.
        setStatic(CrashManager.class, "instance", null);
        CrashReport.initCrashReport(app, "app-1", false);
        assertTrue(CrashManager.getInstance().isLastProcessCrashed());
        setStatic(CrashManager.class, "instance", null);
        CrashReport.initCrashReport(app, "app-1", false);
        assertFalse(CrashManager.getInstance().isLastProcessCrashed());
    }

    @Test
    public void aCrashTheServerCannotTakeIsKeptAndSentAsARetryWhenTheStrategyArrives() throws Exception {
        // Nothing is expected to accept on port 1 of localhost, so the upload fails and the crash
        // is stored, giving a count of 1.
        CrashReport.setServerUrl("https://127.0.0.1:1/crash/upload");
        CrashReport.initCrashReport(app, "app-1", false);
        crashOnAThread("offline");
        assertEquals(1, CrashManager.getInstance().countCrash());

        // With the real URL back, requesting the strategy is what sends the stored crash, flagged
        // retry, and then empties the store.
        CrashReport.setServerUrl(System.getProperty("crashsight.serverUrl"));
        StrategyManager.getInstance().requestStrategy();
        await(() -> GameServer.crashes.size() == 1);
        assertEquals("offline", GameServer.crashes.get(0).optString("message"));
        assertTrue(GameServer.crashes.get(0).optBoolean("retry"));
        await(() -> CrashManager.getInstance().countCrash() == 0);
    }

    @Test
    public void theServersStrategyIsAppliedAndItsSwitchTurnsReportsOff() throws Exception {
        // Before init there is no database: the TCP preference is not kept.
        Map<String, String> early = new HashMap<>();
        early.put("AOS_KEY_USE_TCP", "1");
        CcStrategy.getInstance().onHandleStrategyReceived(early);
        assertNull(DbManager.getInstance());

        // The stub serves these comma-separated pairs as its strategy. a;;b; is expected to become
        // a, an empty item, and b, with the trailing empty item dropped.
        System.setProperty("stub.crashStrategy", "AOS_KEY_LOGCAT_BUFFER_SIZE=64,AOS_KEY_USE_TCP=1,"
                + "AOS_KEY_ANR_ENABLE=true,AOS_KEY_BUFFER_MAPS_SO_NAMES=a;;b;,KEY_CRASHSIGHT_DISABLE=1");
        CrashReport.initCrashReport(app, "app-1", false);
        // The new strategy is in place once its bean is; the handlers get it right after.
        await(() -> !StrategyManager.getInstance().getStrategy().crashEnabled);
        // A fixed pause, because the handler-side values have no flag to wait on.
        Thread.sleep(100);
        // The 64 from the strategy is taken as KB, so 64 << 10 gives 65,536 bytes.
        assertEquals(64 << 10, CrashManager.MAX_CRASH_LOG_LENGTH);
        // ANR stays off although the pair says true, while the raw pair is still kept in
        // strategyStr.
        assertFalse(CcStrategy.IS_OPEN_ANR.getValue());
        assertArrayEquals(new String[]{"a", "", "b"}, CcStrategy.BUFFER_MAPS_SO_NAMES.getValue());
        assertEquals("true", new JSONObject(ComInfoManager.getInstance().strategyStr).getString("AOS_KEY_ANR_ENABLE"));
        // The TCP preference is stored under module 1004 with key NOT_USE_TCP_ followed by the app
        // id, as a blob holding enable.
        try (Cursor c = DbManager.getInstance().getReadableDatabase().rawQuery(
                "SELECT value FROM pref WHERE module = ? AND key = ?", new String[]{"1004", "NOT_USE_TCP_app-1"})) {
            assertTrue(c.moveToFirst());
            assertEquals("enable", new String(c.getBlob(0)));
        }
        // With the disable switch on, the crash is not stored.
        crashOnAThread("ignored");
        assertEquals(0, CrashManager.getInstance().countCrash());

        // A later map without a key puts it back to its default; a bad number stops the parse there,
        // and the items after it keep their values.
        Map<String, String> later = new HashMap<>();
        // "2s" is not a number, so the map is expected to make onHandleStrategyReceived throw.
        later.put("AOS_KEY_ROUTINE_INTERVAL_IN_SEC", "2s");
        try {
            CcStrategy.getInstance().onHandleStrategyReceived(later);
            fail();
        } catch (NumberFormatException expected) {
        }
        assertFalse(CcStrategy.IS_CRASHSIGHT_DISABLE.getValue());
        assertFalse(CcStrategy.IS_OPEN_ANR.getValue());
        assertArrayEquals(new String[]{"a", "", "b"}, CcStrategy.BUFFER_MAPS_SO_NAMES.getValue());
    }

    @Test
    public void theNativeHalfRunsOnTheDefaultNativesAndReportsWhatItCatches() throws Exception {
        CrashReport.initCrashReport(app, "app-1", false);
        CrashManager manager = CrashManager.getInstance();
        // After startNativeMonitor, the handler returned here is the very object registered in
        // ComInfoManager.
        manager.startNativeMonitor();
        assertSame(manager.getNativeExceptionHandler(), ComInfoManager.getInstance().nativeInterface);
        // Together, testNativeCrash and handleNativeException must produce exactly one upload, of
        // type 2 with exceptionType SIGSEGV.
        manager.testNativeCrash();
        manager.getNativeExceptionHandler().handleNativeException("SIGSEGV", "render", "#00 pc 0001 libgame.so");
        assertEquals(1, GameServer.crashes.size());
        assertEquals(2, GameServer.crashes.get(0).getInt("type"));
        assertEquals("SIGSEGV", GameServer.crashes.get(0).getString("exceptionType"));

        // The native log answers nothing here, so the user log falls back to the Java cache.
        LogUtil.setRecordNative(true);
        LogUtil.append("W", "game", "native only");
        // With native recording on and the cache not holding everything, the returned log text is
        // expected to be empty; the finally block puts both switches back for later tests.
        LogUtil.AllLogInCache = false;
        try {
            assertEquals("", unzip(LogUtil.getLogCompressBytes()));
        } finally {
            LogUtil.setRecordNative(false);
            LogUtil.AllLogInCache = true;
        }
    }

    @Test
    public void memoryIsRecordedOnTrimAndAnEarlierLaunchsRecordIsReportedAsAnOomThenDeleted() throws Exception {
        // memory_1000.txt plays a record left by an earlier launch, since its name carries a
        // launch time other than this one.
        File dir = new File(ComInfoManager.getCommonInfo(app).getRootBaseDir());
        File earlier = new File(dir, "memory_1000.txt");
        Files.write(earlier.toPath(), "level=0, totalRam=8 KB".getBytes());

        CrashReport.initCrashReport(app, "app-1", false);
        // Init is expected to report that record as type 4 with the file text as message, and then
        // delete the file.
        await(() -> GameServer.crashes.size() == 1);
        assertEquals(4, GameServer.crashes.get(0).getInt("type"));
        assertEquals("level=0, totalRam=8 KB", GameServer.crashes.get(0).getString("message"));
        await(() -> !earlier.exists());

        // UI_HIDDEN writes no record, while RUNNING_LOW writes one named after this launch's time.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        File current = new File(dir, "memory_" + ComInfoManager.getInstance().getAppLaunchTime() + ".txt");
        assertFalse(current.exists());
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // The fields come in a fixed order, and only totalRam is expected to vary here, with the
        // rest reading 0.
        assertTrue(new String(Files.readAllBytes(current.toPath())).matches("level=0, totalRam=\\d+ KB, pss=0 KB, vss=0 KB, availRam=0 KB"));
        // readMemoryInfoFromFile yields null even though the current launch's file exists.
        assertNull(OomHandler.getInstance().readMemoryInfoFromFile());
    }

    @Test
    public void theUserLogKeepsTheNewestLinesWithinItsCache() throws Exception {
        CrashReport.initCrashReport(app, "app-1", false);
        LogUtil.setCache(120);
        for (int i = 0; i < 5; i++) LogUtil.append("I", "game", "line " + i);
        LogUtil.append("E", "game", new RuntimeException("lost"));
        await(() -> logHas("lost"));
        String log = unzip(LogUtil.getLogCompressBytes());
        assertTrue(log.length() <= 120);
        assertFalse(log.contains("line 0"));
        LogUtil.setCache(30720);
    }
}
