/*
 * Checks that removing the app's task makes ForcedTerminationService delete LocalData/Device under
 * the external files directory with all its contents, leave LocalData itself, and stop itself.
 */
package com.tencent.tmgp.dnf.gameresume;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ForcedTerminationServiceTest {
    @Test
    public void taskRemovedEmptiesDeviceDataAndStops() throws Exception {
        ForcedTerminationService service = Robolectric.buildService(ForcedTerminationService.class).create().get();
        File device = new File(service.getExternalFilesDir(null), "LocalData/Device");
        // A file one level down shows that the delete is recursive.
        File nested = new File(device, "sub/state.bin");
        assertTrue(nested.getParentFile().mkdirs());
        assertTrue(nested.createNewFile());

        service.onTaskRemoved(new Intent());

        assertFalse(device.exists());
        assertTrue(new File(service.getExternalFilesDir(null), "LocalData").exists());
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
    }
}
