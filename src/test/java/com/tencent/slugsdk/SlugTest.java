package com.tencent.slugsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugReport;
import com.tencent.tmgp.dnftest.DNFMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class SlugTest {
    @Test
    public void theStartSetsUpTheSdkWithReportsOffAndAReportGoesOutOnlyWhenOn() throws Exception {
        GameServer.start();
        GameServer.sdkReports.clear();
        DNFMainActivity activity = Robolectric.buildActivity(DNFMainActivity.class).setup().get();
        SlugConfig config = SlugConfig.getInstance();
        assertEquals(activity.getPackageName(), config.getGameId());
        assertFalse(config.isEnableReport());
        SlugReport.report("ignored");

        SlugConfig.setInstance(new SlugConfig("g7", "1.0.0", true));
        SlugReport.reportInNewThread("page failed", "timeout", "/page?a=1&b=2");
        for (int i = 0; i < 300 && GameServer.sdkReports.isEmpty(); i++) Thread.sleep(10);
        assertEquals(1, GameServer.sdkReports.size());
        String data = java.net.URLDecoder.decode(GameServer.sdkReports.get(0), "UTF-8");
        assertTrue(data, data.startsWith("/page?a=1&b=2|timeout|page failed;game:g7;sdkVertion1.0.0|"));
    }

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
