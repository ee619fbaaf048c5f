/*
 * Walks one HandlerChecker on the main looper through waiting, overdue and completed, with time
 * moved only by the shadow clock. The test relies on the paused main looper holding the posted
 * probe until it is idled.
 */
package com.dravovik.crashsight.crashreport.crash.threadmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HandlerCheckerTest {
    @Test
    public void aBlockedLooperIsOverdueUntilItRunsTheProbe() {
        HandlerChecker probe = new HandlerChecker(new Handler(Looper.getMainLooper()), "main", 5000);
        probe.scheduleCheckBlock();
        // The wait is cut to 100 ms after scheduling, so the 200 ms advance below passes it while
        // the probe still sits unrun.
        probe.setmWaitTime(100);
        assertEquals(HandlerChecker.WAITING, probe.getHandlerCheckerState());
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        assertEquals(HandlerChecker.OVERDUE, probe.getHandlerCheckerState());
        assertTrue(probe.isOverdue());

        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HandlerChecker.COMPLETED, probe.getHandlerCheckerState());
        assertFalse(probe.isOverdue());
        // After a fresh schedule the test expects WAITING even 200 ms later, past the 100 ms set
        // earlier.
        probe.scheduleCheckBlock();
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        assertEquals(HandlerChecker.WAITING, probe.getHandlerCheckerState());
    }
}
