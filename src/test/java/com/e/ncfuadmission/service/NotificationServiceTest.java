/*
 * Starts NotificationService and checks the notification it posts with id 1. The notification is
 * absent when the start returns and must appear within the 10 s that waitFor allows. Its content
 * intent opens NotificationActivity, which shows the file name carried in that intent.
 */
package com.e.ncfuadmission.service;

import static com.e.ncfuadmission.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.notifications.NotificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @Test
    public void notificationOpensTheScreenShowingItsFileName() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        // the start returns at once, and the notification follows the 5-second wait
        assertNull(shadowOf(manager).getNotification(1));
        // waitFor turns the main looper in 50 ms steps between real-time sleeps, so a notification
        // posted after the wait is seen within 10 s.
        waitFor(() -> shadowOf(manager).getNotification(1) != null);

        // The PendingIntent's saved intent is what a tap would launch. Building the activity from
        // it checks the extras end to end.
        Intent opened = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, opened).setup().get();
        assertEquals("somefile", ((TextView) activity.findViewById(R.id.notification_filename)).getText().toString());
    }
}
