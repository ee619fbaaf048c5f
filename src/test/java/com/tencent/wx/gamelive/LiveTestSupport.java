/*
 * Sets up one fresh game per test: it launches DNFMainActivity, starts the game server, and resets
 * process-wide state of the live package by reflection so nothing from an earlier test carries
 * over. Two proxies record every call made on the game's event delegate and support callback into
 * a shared list as "name[args]" strings, which await polls while running the main looper.
 * supportedLive chains these steps into a passed support check and hands back a ready
 * WXGameJetpack.
 */
package com.tencent.wx.gamelive;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tencent.tmgp.dnftest.DNFMainActivity;
import com.tencent.wx.gamelive.event.ICheckSupportCallback;
import com.tencent.wx.gamelive.event.ILiveEventDelegate;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Launches the game as the start does and records what reaches the game's callbacks. */
public class LiveTestSupport {
    /**
     * Field initializers run before the constructor body, so the activity is built and both
     * recorders exist before the server starts and the resets below happen.
     */
    public final DNFMainActivity activity = Robolectric.buildActivity(DNFMainActivity.class).setup().get();
    public final List<String> events = new ArrayList<>();
    public final ILiveEventDelegate delegate = recorder(ILiveEventDelegate.class);
    public final ICheckSupportCallback callback = recorder(ICheckSupportCallback.class);

    public LiveTestSupport() throws Exception {
        stubserver.GameServer.start();
        // The data center keeps the first user it is given for the process; each test is a new game.
        java.lang.reflect.Field user = com.tencent.wx.gamelive.base.WXGameDataCenter.class.getDeclaredField("wxGameUserInfo");
        user.setAccessible(true);
        user.set(com.tencent.wx.gamelive.base.WXGameDataCenter.getInstance(), null);
        // Singletons keep the first application they see; each test is a new one.
        String[][] singletons = {
                {"com.tencent.wx.gamelive.awesome.AwesomeRecordManager", "singleton"},
                {"com.tencent.wx.gamelive.awesome.AwesomeReportManager", "singleton"},
                {"com.tencent.wx.gamelive.awesome.VideoUploadManager", "singleton"},
                {"com.tencent.wx.gamelive.awesome.AwesomeSpManager", "instance"},
                {"com.tencent.wx.gamelive.awesome.db.GameRecordDbDao", "singleton"},
                {"com.tencent.wx.gamelive.log.UploadLogManager", "singleton"},
                {"com.tencent.wx.gamelive.log.db.GameLogDbDao", "singleton"},
                {"com.tencent.wx.gamelive.base.db.WxGameDBHelper", "singleton"}};
        for (String[] s : singletons) {
            java.lang.reflect.Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            // These are static fields, so the receiver is null; a class without the named field
            // fails the setup with NoSuchFieldException.
            f.set(null, null);
        }
        // The upload chain of an earlier test is dropped with it.
        Class<?> uploads = Class.forName("com.tencent.wx.gamelive.awesome.VideoUploadManager");
        for (String name : new String[]{"isRunning", "uploadVideoQueue", "uploadTimer"}) {
            java.lang.reflect.Field f = uploads.getDeclaredField(name);
            f.setAccessible(true);
            Object value = f.get(null);
            // Each value is handled by its runtime type: a flag is lowered, a queue emptied, and a
            // timer cancelled and then nulled, since a cancelled Timer refuses new tasks.
            if (value instanceof java.util.concurrent.atomic.AtomicBoolean) ((java.util.concurrent.atomic.AtomicBoolean) value).set(false);
            if (value instanceof java.util.Collection) ((java.util.Collection<?>) value).clear();
            if (value instanceof java.util.Timer) {
                ((java.util.Timer) value).cancel();
                f.set(null, null);
            }
        }
        WXLivePush.sharedInstance().setmState(WXLivePush.LiveState.LIVE_STATE_IDLE);
        // The logs are opened once a process, in the game's folder; each test's game has its own.
        java.lang.reflect.Field logs = WXLivePush.class.getDeclaredField("hasInitXlog");
        logs.setAccessible(true);
        logs.set(WXLivePush.sharedInstance(), false);
        // The engine's activity is looked up once a process; each test launches a new one.
        com.tencent.wx.gamelive.util.GameEngineUtils.set_activity(activity);
    }

    public void installChatApp(String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        Shadows.shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until an event starting with the prefix has arrived. */
    public String await(String prefix) throws InterruptedException {
        // Up to 500 rounds, each moving looper time by 10 ms and sleeping 10 ms of real time for
        // other threads, so about five seconds of looper time pass before the test fails.
        for (int i = 0; i < 500; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Events are added from whichever thread calls the delegate, so the list is read under
            // its own lock. The first match in arrival order wins, including events left from
            // before the call unless the list was cleared.
            synchronized (events) {
                for (String e : events) if (e.startsWith(prefix)) return e;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + prefix + " in " + events);
    }

    /** A checked-in user that the stand-in server allows, the chat app installed. */
    public WXGameJetpack supportedLive(String openid) throws InterruptedException {
        installChatApp("8.0.40");
        // Puts the openid into the stub.allowedUsers property, which the support checks in these
        // tests treat as the allow list.
        System.setProperty("stub.allowedUsers", openid);
        WXGameJetpack jetpack = new WXGameJetpack();
        jetpack.setLiveEventDelegate(delegate);
        jetpack.checkSupport("{\"openid\":\"" + openid + "\",\"renderer\":\"gl\"}", activity, false, callback);
        await("onResult");
        // Clearing after the verdict leaves only the events of the test's own later steps.
        events.clear();
        return jetpack;
    }

    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                // Object's methods are answered by the proxy itself: identity equality, identity
                // hash, and the interface's simple name for toString.
                return m.getName().equals("equals") ? (Object) (proxy == a[0])
                        : m.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : type.getSimpleName();
            }
            synchronized (events) {
                // Every other call is recorded as its name plus Arrays.toString of its arguments,
                // so onResult(1, "") reads "onResult[1, ]", and is answered with null.
                events.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
            }
            return null;
        });
    }
}
