/*
 * Seeds ECampusNotificationLocal with cached messages, then checks three things in
 * NotificationECampusActivity: it lists the unread ones, a right swipe marks a row read both on
 * screen and in storage, and the second tab then holds the read ones. The swipe is built from raw
 * MotionEvents, and the main looper is idled so the swipe animation and list updates complete
 * before any check.
 */
package com.e.ncfuadmission.ui.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.datamodels.ECampusNotification;
import com.e.ncfuadmission.utils.localdata.ECampusNotificationLocal;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationECampusActivityTest {

    @Test
    public void listsTheNewMessagesAndASwipeMarksOneReadAndSavesIt() throws Exception {
        // the cache as the notification service leaves it after fetching ivanov's messages
        JsonObject reply = new JsonObject();
        // The cached reply wraps the user's message array in a Data field.
        reply.add("Data", StubServer.data("notifications").getAsJsonObject("messages").getAsJsonArray("1"));
        ECampusNotificationLocal local = new ECampusNotificationLocal(RuntimeEnvironment.getApplication());
        local.savePreferences(reply.toString());

        NotificationECampusActivity activity = Robolectric.buildActivity(NotificationECampusActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.notification_recyclerview);
        assertEquals(Arrays.asList("Documents accepted", "Exam schedule"), titles(list));

        swipeRight(list, 0);
        // The swiped row leaves the new-messages list at once.
        assertEquals(Arrays.asList("Exam schedule"), titles(list));
        List<ECampusNotification> saved = local.loadECampusNotificationLocal();
        // The swiped message is the first stored one; the second stays unread.
        assertTrue(saved.get(0).isRead());
        assertFalse(saved.get(1).isRead());

        TabLayout tabs = activity.findViewById(R.id.notification_tabs);
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The read tab now holds the swiped message along with the one that was already read.
        assertEquals(Arrays.asList("Documents accepted", "Welcome"), titles(list));
    }

    /**
     * Presses near the left edge, moves right in 20 px steps to 10 px from the right edge, then
     * lifts. Event times grow with x, giving the gesture a steady speed, and the 2-second idle
     * lets the dismiss animation finish.
     */
    private static void swipeRight(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // The touch runs through the vertical middle of the row, so it stays inside that row.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 30; x <= list.getWidth() - 10; x += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + list.getWidth(), MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Reads only the laid-out children, after idling so pending adapter changes are applied.
     */
    private static List<String> titles(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.notification_title_textView)).getText().toString());
        }
        return titles;
    }
}
