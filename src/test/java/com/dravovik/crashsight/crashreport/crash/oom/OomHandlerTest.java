package com.dravovik.crashsight.crashreport.crash.oom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentCallbacks2;

import com.dravovik.crashsight.crashreport.common.info.ComInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OomHandlerTest {
    @Test
    public void trimMemoryRecordsThisLaunchAndAnEarlierLaunchsRecordIsReadThenDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OomHandler oom = OomHandler.initInstance(app);
        oom.registerOnTrimMemory();
        File dir = new File(ComInfoManager.getCommonInfo(app).getRootBaseDir());
        File earlier = new File(dir, "memory_1000.txt");
        Files.write(earlier.toPath(), "level=0, totalRam=8 KB".getBytes());

        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        File current = new File(dir, "memory_" + ComInfoManager.getInstance().getAppLaunchTime() + ".txt");
        assertFalse(current.exists());
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertTrue(new String(Files.readAllBytes(current.toPath())).matches("level=0, totalRam=\\d+ KB, pss=0 KB, vss=0 KB, availRam=0 KB"));

        assertEquals("level=0, totalRam=8 KB", oom.readMemoryInfoFromFile());
        oom.deleteMemoryRecords();
        assertFalse(earlier.exists());
        assertTrue(current.exists());
        assertNull(oom.readMemoryInfoFromFile());
    }
}
