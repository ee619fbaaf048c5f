/*
 * Tests the game's main activity: launch setup, permission requests and answers sent to Unity, the
 * settings round trip, toasts, message formatting, device queries and fold logging. Each test
 * builds a fresh activity after clearing UnityPlayer.messages, which is a static list, so
 * lastMessage only sees this test's messages. Answers to Unity are checked as
 * "Object.Method(args)" strings appended to that list.
 */
package com.tencent.tmgp.dnftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gcloud.plugin.PluginUtils;
import com.tencent.tmgp.dnf.gameresume.ForcedTerminationService;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DNFMainActivityTest {
    private ActivityController<DNFMainActivity> controller;
    private DNFMainActivity activity;

    @Before
    public void launch() {
        UnityPlayer.messages.clear();
        controller = Robolectric.buildActivity(DNFMainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * The newest message; this throws if nothing has been sent yet.
     */
    private String lastMessage() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    @Test
    public void launchGoesFullScreenLoadsPluginsAndStartsTerminationWatch() {
        assertTrue(PluginUtils.loaded.containsAll(java.util.Arrays.asList("GVoice", "grobot", "tgpa")));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertEquals(activity, UnityPlayer.currentActivity);
        Intent service = Shadows.shadowOf(activity).getNextStartedService();
        assertEquals(ForcedTerminationService.class.getName(), service.getComponent().getClassName());
        assertNotNull(com.tencent.slugsdk.config.SlugConfig.getInstance());

        // The safe area must be a non-empty rectangle even on a screen with no cutout.
        Rect safe = activity.GetSafeArea();
        assertTrue(safe.width() > 0 && safe.height() > 0);

        // Runs the rest of the lifecycle so teardown is exercised too.
        controller.pause().stop().destroy();
    }

    @Test
    public void permissionRequestAnswersReachUnityPerResult() {
        // The state is -1 for a denied permission and 1 for a granted one.
        assertEquals(-1, activity.GetPermissionState(Manifest.permission.CAMERA));
        assertFalse(activity.HasPermission(Manifest.permission.CAMERA));

        // Requests arrive as "permission/code". Start.answerPermissions answers the pending
        // request (denied here) and returns the code with the requested permissions.
        activity.RequestPermissionFromUnity(Manifest.permission.CAMERA + "/7");
        assertEquals("7 [android.permission.CAMERA]", Start.answerPermissions(activity, false));
        // A denial is reported as code/-1, and the later grant as code/0.
        assertEquals("PermissionManager.OnRequestPermissionsResult(7/-1)", lastMessage());
        int asked = UnityPlayer.messages.size();
        activity.RequestPermissionFromUnity(Manifest.permission.RECORD_AUDIO + "/9");
        Start.answerPermissions(activity, true);
        // Each answer sends exactly one message.
        assertEquals(asked + 1, UnityPlayer.messages.size());
        assertEquals("PermissionManager.OnRequestPermissionsResult(9/0)", lastMessage());

        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(1, activity.GetPermissionState(Manifest.permission.CAMERA));
        int before = UnityPlayer.messages.size();
        // An already granted permission is not requested again and sends nothing. The last request
        // still has code 9, and the message count is unchanged.
        activity.RequestPermissionFromUnity(Manifest.permission.CAMERA + "/8");
        assertEquals(9, Shadows.shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(before, UnityPlayer.messages.size());
    }

    @Test
    public void malformedPermissionRequestIsIgnoredAndBadCodeFallsBackToZero() {
        // A request with no slash, or with more than one, is dropped without asking.
        activity.RequestPermissionFromUnity(Manifest.permission.CAMERA);
        activity.RequestPermissionFromUnity("a/b/c");
        assertNull(Shadows.shadowOf(activity).getLastRequestedPermission());
        // A code that isn't a number falls back to 0, but the request is still made.
        activity.RequestPermissionFromUnity(Manifest.permission.CAMERA + "/x");
        assertEquals(0, Shadows.shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void settingsReturnReportsTheCallersCode() {
        // The settings screen is opened with the activity's own request code 10001. The caller's
        // 42 is kept and sent back on return, whatever the result code is.
        activity.OpenAppPermissionSettings(42);
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10001, started.requestCode);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        Shadows.shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("PermissionManager.OnAppPermissionSettingsChanged(42)", lastMessage());
    }

    @Test
    public void toastShowsTheTextInItsLayout() {
        assertTrue(activity.ShowToast("hello"));
        Toast toast = ShadowToast.getLatestToast();
        // The toast uses a custom layout whose root and text view are found by id.
        TextView text = toast.getView().findViewById(R.id.toast_text);
        assertEquals("hello", text.getText().toString());
        assertEquals(R.id.toast_layout_root, toast.getView().getId());
    }

    @Test
    public void messagesToUnityJoinTheirParts() {
        // Parts are joined with "|||" inside Msdk.<name>( ), and no parts give empty parentheses.
        DNFMainActivity.SendMsgToUnity("Login", "a", "b", "c");
        assertEquals("Msdk.Login(a|||b|||c)", lastMessage());
        DNFMainActivity.SendMsgToUnity("Logout");
        assertEquals("Msdk.Logout()", lastMessage());
    }

    @Test
    public void deviceQueriesAnswer() throws Exception {
        assertEquals("114.4.9.0", activity.GetAndroidVersionName());
        assertEquals(11404090, activity.GetAndroidVersionCode());
        assertEquals(activity.getApplicationContext(), DNFMainActivity.getAppContext());
        int memory = activity.getMemory();
        // Memory is -1 when it can't be read, otherwise positive.
        assertTrue(memory == -1 || memory > 0);
        // Under Robolectric's default network the connection type is 1 and the signal level is 0.
        assertEquals(1, activity.getNetworkConnectType());
        assertEquals(0, activity.getNetworkSignalLevel());
        try {
            // A missing system file must throw, not return a default.
            activity.readSystemFileAsInt("/sys/none");
            fail();
        } catch (Exception expected) {
        }
    }

    @Test
    public void configurationChangeReportsFoldStatus() {
        // Even an unchanged configuration triggers the fold check, which logs status 0.
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("[FoldDevice]").stream()
                .anyMatch(l -> l.msg.equals("OnFoldChangeListener.onFoldChange: 0")));
    }
}
