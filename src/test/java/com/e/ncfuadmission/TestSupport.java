package com.e.ncfuadmission;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Waiting for the app's background work and the stand-in server's replies, and finding views, for the tests.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper (its frames and posted work) until the condition holds, at most 10 s of real time. */
    public static void waitFor(BooleanSupplier condition) {
        // The bound is wall-clock time, not looper time: idleFor advances the looper's clock, so
        // 10 s of looper time would pass after a few rounds.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Advancing 50 ms lets delayed posts fire, which idle() alone would leave pending.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 10 s");
            }
            // Gives background threads real time to post their results before the next check.
            sleep(50);
        }
    }

    /** Waits until the AsyncTasks have run, then runs what they posted to the main thread. */
    public static void waitForAsyncTasks() {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10_000;
        do {
            // a task reaches the pool through AsyncTask's serial executor: give it time to arrive before looking
            sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("AsyncTasks still running");
            }
        } while (executor.getActiveCount() != 0 || !executor.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type in the tree, depth first, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so the waits need no throws clause and the test fails.
            throw new AssertionError(e);
        }
    }
}
