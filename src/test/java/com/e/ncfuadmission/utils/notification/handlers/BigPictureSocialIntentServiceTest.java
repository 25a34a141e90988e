/*
 * Starts BigPictureSocialIntentService with a comment attached as RemoteInput results and waits
 * for notification 888 to be posted with that comment in its remote-input history. It then checks
 * that opening InboxMainActivity removes the notification.
 */
package com.e.ncfuadmission.utils.notification.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.RemoteInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BigPictureSocialIntentServiceTest {

    @Test
    public void replyRepostsNotificationWithHistoryAndInboxClearsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        Intent reply = new Intent(app, BigPictureSocialIntentService.class)
                .setAction(BigPictureSocialIntentService.ACTION_COMMENT);
        Bundle results = new Bundle();
        results.putCharSequence(BigPictureSocialIntentService.EXTRA_COMMENT, "See you there");
        // This attaches the bundle as RemoteInput results under the EXTRA_COMMENT key, the form an
        // inline notification reply takes.
        RemoteInput.addResultsToIntent(new RemoteInput[]{
                new RemoteInput.Builder(BigPictureSocialIntentService.EXTRA_COMMENT).build()}, reply, results);
        Robolectric.buildService(BigPictureSocialIntentService.class, reply).create().startCommand(0, 1);

        // The notification may appear only after queued work runs, so the loop idles the main
        // looper and sleeps 50 ms between checks. It stops after 200 tries, about 10 s, and the
        // assertNotNull below then reports the timeout.
        for (int i = 0; i < 200 && notifications.getNotification(888) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Notification posted = notifications.getNotification(888);
        assertNotNull(posted);
        // The reply text must be the first entry of EXTRA_REMOTE_INPUT_HISTORY.
        CharSequence[] history = posted.extras.getCharSequenceArray(Notification.EXTRA_REMOTE_INPUT_HISTORY);
        assertEquals("See you there", history[0].toString());

        // setup() drives the activity through create, start and resume, and notification 888 must
        // be gone afterwards.
        Robolectric.buildActivity(InboxMainActivity.class).setup();
        assertNull(notifications.getNotification(888));
    }
}
