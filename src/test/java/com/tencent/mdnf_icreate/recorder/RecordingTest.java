/*
 * Runs the screen recorder through the game activity, the host services and the consent flow under
 * Robolectric. launch resets the host services, builds the activity and installs the consent
 * activity. It also replaces the private state listener with one that keeps only each state's key,
 * so tests compare state sequences as strings. settle advances the main looper and the host
 * services together, and grantAndConsent answers the permission request and then the consent
 * request. close stops recording and halts the service's alive check.
 */
package com.tencent.mdnf_icreate.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.tencent.mdnf_icreate.IAICreateAppInterface;
import com.tencent.mdnf_icreate.ICreatorCallback;
import com.tencent.tmgp.dnftest.DNFMainActivity;
import com.tencent.mdnf_icreate.MdnfICreateKit;
import com.tencent.tmgp.dnftest.HostServices;
import com.tencent.tmgp.dnftest.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * The test reads this list while callbacks add to it; copy-on-write keeps those reads from
     * seeing a half-done add.
     */
    private final List<String> states = new CopyOnWriteArrayList<>();
    private DNFMainActivity activity;

    @Before
    public void launch() throws Exception {
        HostServices.reset();
        activity = Robolectric.buildActivity(DNFMainActivity.class).setup().get();
        Start.installSystemScreenCaptureConsent(activity);
        // The callback's listener field is private, so it is set through reflection on the
        // singleton instance.
        java.lang.reflect.Field listener = ICreatorCallback.class.getDeclaredField("listener");
        listener.setAccessible(true);
        listener.set(ICreatorCallback.INSTANCE, new IAICreateAppInterface() {
            public void onRecorderStateChanged(String data) {
                // Keeps the value of the key field, so {"key":"STARTED",...} becomes STARTED; data
                // with no key field is kept whole.
                states.add(data.replaceAll(".*\"key\":\"(\\w+)\".*", "$1"));
            }

            public String loginUserID() {
                return "u";
            }
        });
    }

    @After
    public void close() throws Exception {
        // Stopping and settling here lets a test's recording end before the next test starts.
        RecordingHelper.INSTANCE.stopRecording();
        settle(300);
        // The recorder's process ends with the test: its alive check, which would end the whole
        // JVM once no heartbeat comes, stops with it.
        for (android.app.Service service : HostServices.services()) {
            if (service instanceof RecordingService) {
                java.lang.reflect.Field check = RecordingService.class.getDeclaredField("recordAliveCheck");
                check.setAccessible(true);
                ((RecordAliveCheck) check.get(service)).stop();
            }
        }
    }

    private void settle(long ms) throws Exception {
        // Each 10 ms step advances the main looper, runs pending host-service work and sleeps, so
        // 300 ms is 30 steps.
        for (long t = 0; t < ms; t += 10) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            HostServices.run(activity.getApplication());
            Thread.sleep(10);
        }
    }

    private void grantAndConsent() throws Exception {
        // The permission answer's text starts with 100, the request code the recorder's start
        // uses; the consent request then comes with code 128.
        assertTrue(Start.answerPermissions(activity, true).startsWith("100 "));
        ShadowActivity.IntentForResult consent = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(128, consent.requestCode);
        // Answers the consent request with a result intent, as the system does when the user
        // agrees.
        Shadows.shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent("consent"));
        settle(300);
    }

    @Test
    public void aRecordingPausesIntoItsFileAndContinuesIntoANewOne() throws Exception {
        File first = new File(activity.getCacheDir(), "first.mp4");
        File second = new File(activity.getCacheDir(), "second.mp4");
        MdnfICreateKit kit = new MdnfICreateKit();
        kit.setMainActivity(activity);
        kit.startRecorder(first.getPath(), null);
        grantAndConsent();
        // The first start reports STARTING, then STARTED only after both answers.
        assertEquals("[STARTING, STARTED]", states.toString());

        kit.stopRecorder(first.getPath(), null);
        settle(300);
        assertTrue(first.exists());
        assertEquals("STOPPED", states.get(states.size() - 1));

        // The second start needs no new permission or consent answer: settling alone brings
        // STARTED.
        kit.startRecorder(second.getPath(), null);
        settle(300);
        assertEquals("STARTED", states.get(states.size() - 1));
        kit.stopRecorder(second.getPath(), null);
        settle(300);
        assertTrue(second.exists());
    }

    @Test
    public void aClosedRecorderStartsAgainInANewService() throws Exception {
        File first = new File(activity.getCacheDir(), "closed.mp4");
        File second = new File(activity.getCacheDir(), "reopened.mp4");
        MdnfICreateKit kit = new MdnfICreateKit();
        kit.setMainActivity(activity);
        kit.startRecorder(first.getPath(), null);
        grantAndConsent();
        // A snapshot taken before the close broadcast, so services started afterwards can be told
        // apart.
        List<android.app.Service> closed = HostServices.services();
        // The close broadcast is limited to the app's own package.
        activity.sendBroadcast(new Intent("Action.Close").setPackage(activity.getPackageName()));
        settle(300);

        kit.startRecorder(second.getPath(), null);
        // After the close, a new start asks for permission and consent again.
        grantAndConsent();
        List<android.app.Service> reopened = HostServices.services();
        // removeAll leaves only the services created for the second start, and the first of them
        // must be a recording service.
        reopened.removeAll(closed);
        assertTrue(reopened.get(0) instanceof RecordingService);
        kit.stopRecorder(second.getPath(), null);
        settle(300);
        assertTrue(second.exists());
        assertEquals("STOPPED", states.get(states.size() - 1));
    }

    @Test
    @SuppressWarnings("removal")
    public void whenTheGamesHeartbeatStopsTheRecorderDropsItsFileAndEnds() throws Exception {
        File file = new File(activity.getCacheDir(), "orphan.mp4");
        // Starts through the helper directly, not through the kit, with a file path.
        RecordingHelper.INSTANCE.startRecording(activity, file.getPath());
        grantAndConsent();
        assertTrue(file.exists());
        // The game's process goes away: no more heartbeats. The recorder's process would then end;
        // here its exit is refused so that the test's JVM stays.
        java.lang.reflect.Field beat = RecordingHelper.class.getDeclaredField("recordHeartBeat");
        beat.setAccessible(true);
        ((RecordHeartBeat) beat.get(RecordingHelper.INSTANCE)).stop();
        List<Integer> exits = new CopyOnWriteArrayList<>();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Records the exit status and throws, so the exit is refused and the loop below
                // sees it.
                exits.add(status);
                throw new SecurityException("the recorder's process ends here");
            }
        });
        try {
            // Up to 60 rounds of 100 ms, about 6 s, ending as soon as an exit has been attempted.
            for (int i = 0; i < 60 && exits.isEmpty(); i++) settle(100);
        } finally {
            System.setSecurityManager(before);
            // The next game's heartbeat may start again.
            java.lang.reflect.Field started = RecordHeartBeat.class.getDeclaredField("hasStart");
            started.setAccessible(true);
            started.setBoolean(beat.get(RecordingHelper.INSTANCE), false);
        }
        // The recorder tries to exit exactly once, with status 1, and its file is gone.
        assertEquals("[1]", exits.toString());
        assertFalse(file.exists());
    }

    @Test
    public void aRefusedPermissionOrConsentFailsTheStart() throws Exception {
        // A start with no path; refusing the permission fails it without any consent request.
        RecordingHelper.INSTANCE.startRecording(activity, null);
        Start.answerPermissions(activity, false);
        assertEquals("[STARTING, FAILED]", states.toString());
        RecordingHelper.INSTANCE.startRecording(activity, null);
        Start.answerPermissions(activity, true);
        ShadowActivity.IntentForResult consent = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled consent fails the start the same way.
        Shadows.shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertEquals("[STARTING, FAILED, STARTING, FAILED]", states.toString());
        ShadowActivity.IntentForResult next = Shadows.shadowOf(activity).peekNextStartedActivityForResult();
        // No consent request with code 128 is left pending after the refusal.
        assertTrue(next == null || next.requestCode != 128);
        // The next start asks again.
        RecordingHelper.INSTANCE.startRecording(activity, null);
        grantAndConsent();
        assertEquals("STARTED", states.get(states.size() - 1));
    }

    @Test
    public void qualityChoosesTheNextRecordersSize() {
        // The helper is a singleton, so the quality set here is reset to 720 at the end for later
        // tests.
        RecordingHelper.INSTANCE.setVideoQuality(RecordingConfig.CLARITY_480);
        RecordingConfig config = new RecordingConfig();
        // With the default clarity and 2f, the height follows the chosen quality and the width is
        // twice it: 480 gives 960.
        config.setClarity(RecordingConfig.Companion.getDefaultClarity(), 2f);
        assertEquals(480, config.getHeight());
        assertEquals(960, config.getWidth());
        assertNotEquals(720, config.getHeight());
        RecordingHelper.INSTANCE.setVideoQuality(RecordingConfig.CLARITY_720);
    }

    @Test
    public void theOverlayShowsWhenTheFloatViewIsOnAndAllowed() throws Exception {
        // Overlay permission is granted so that the float view may be added; it is taken back at
        // the end.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        com.tencent.screenrecorder.GTScreenRecorderManager manager = new com.tencent.screenrecorder.GTScreenRecorderManager(
                activity, RecordingService.class, false, new RecordingConfig().setSaveVideoPath(new File(activity.getCacheDir(), "float.mp4").getPath()));
        manager.setStatusListener(new com.tencent.screenrecorder.interfaces.LaunchStatusListener() {
            public void onError(int errorCode, String errorMsg) { states.add("error " + errorCode); }
            public void onSuccess() { states.add("success"); }
            public void onFloatStatus(com.tencent.screenrecorder.FloatStatus status) { states.add(String.valueOf(status)); }
        });
        manager.start();
        // The manager first asks for permissions with request code 100, and the test then answers
        // the consent with code 128 directly.
        assertEquals(100, Shadows.shadowOf(activity).getNextStartedActivityForResult().requestCode);
        manager.onActivityResult(128, Activity.RESULT_OK, new Intent("consent"));
        settle(300);
        // The float status is reported first, as SUCCESS_OPEN.
        assertEquals("SUCCESS_OPEN", states.get(0));
        android.view.WindowManager windows = (android.view.WindowManager) activity.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE);
        boolean shown = false;
        // Scans the views added through the window manager's shadow for the recorder's float view.
        for (android.view.View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews()) {
            shown |= view instanceof com.tencent.screenrecorder.view.GTScreenRecorderFloatView;
        }
        assertTrue(shown);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
    }
}
