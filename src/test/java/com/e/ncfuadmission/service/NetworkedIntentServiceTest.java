/*
 * Checks that NetworkedIntentService's start command returns quickly and that its background task
 * then logs exactly once under TASK_TAG. The start must take under 5 s of real time. The test then
 * idles the main looper and sleeps 50 ms per round, for at most 300 rounds (about 15 s), until the
 * log line appears.
 */
package com.e.ncfuadmission.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NetworkedIntentServiceTest {
    /**
     * The log tag the task writes under. ShadowLog collects log calls by tag.
     */
    private static final String TASK_TAG = "FROM STATS SERVICE DoBackgroundTask";

    @Test
    public void aStartReturnsAtOnceAndRunsTheTaskAfterTheWait() throws Exception {
        long start = System.currentTimeMillis();
        Robolectric.buildService(NetworkedIntentService.class).create().startCommand(0, 1);
        assertTrue(System.currentTimeMillis() - start < 5_000);

        for (int i = 0; i < 300 && ShadowLog.getLogsForTag(TASK_TAG).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, ShadowLog.getLogsForTag(TASK_TAG).size());
    }
}
