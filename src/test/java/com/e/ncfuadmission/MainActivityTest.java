/*
 * Starts MainActivity through AppStart with the StubServer running, and checks what a fresh launch
 * leaves behind: the bottom navigation's tabs and their selection, and the work queued with
 * WorkManager under a unique name. AppStart is needed rather than a plain Robolectric build,
 * because WorkManager.getInstance at the end only works once its initializer has run.
 */
package com.e.ncfuadmission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, ahead of AppStart, so the server is up when the activity is
        // created.
        StubServer.start();
    }

    @Test
    public void startsWithTheFiveTabsAndEnqueuesThePoll() throws Exception {
        MainActivity activity = AppStart.mainActivity().get();

        BottomNavigationView navView = activity.findViewById(R.id.nav_view);
        Menu menu = navView.getMenu();
        int[] tabs = {R.id.navigation_home, R.id.navigation_statements, R.id.navigation_lists,
                R.id.navigation_prognosis, R.id.navigation_help};
        // The size is checked first, so a missing or extra tab fails here rather than as an index
        // error in the loop. The loop then pins the order, with home first and help last.
        assertEquals(tabs.length, menu.size());
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(tabs[i], menu.getItem(i).getItemId());
        }
        // Home is the tab selected on launch.
        assertEquals(R.id.navigation_home, navView.getSelectedItemId());

        // The unique work is looked up by its name. The future is bounded at 10 s, so a stuck
        // WorkManager fails the test instead of hanging it.
        List<WorkInfo> work = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("ECampusWorker")
                .get(10, TimeUnit.SECONDS);
        // Exactly one request is under the unique name. It carries a tag with the same string and
        // is still ENQUEUED.
        assertEquals(1, work.size());
        assertTrue(work.get(0).getTags().contains("ECampusWorker"));
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }
}
