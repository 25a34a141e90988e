/*
 * Tests the home tab of MainActivity and the all-news screen against the StubServer. Most tests
 * start MainActivity through AppStart and use waitFor until the expected texts or rows appear,
 * reading them back with texts, calendarNames and calendarBackgrounds. They cover several cases:
 * what the tab shows on launch and still shows when the server is down, the education-level and
 * date pickers of the calendar, and the news title links and row clicks of HomeNDelegateAdapter.
 * They also cover a news screen recreated while its request is still open.
 */
package com.e.ncfuadmission.ui.home;

import static com.e.ncfuadmission.TestSupport.find;
import static com.e.ncfuadmission.TestSupport.waitFor;
import static com.e.ncfuadmission.TestSupport.waitForAsyncTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.AppStart;
import com.e.ncfuadmission.MainActivity;
import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.components.delegateadapter.CompositeDelegateAdapter;
import com.e.ncfuadmission.ui.news.NewsDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

/**
 * A 1000 by 2000 dp screen, so every row the tests count is laid out. RecyclerView and ListView
 * create child views only for rows that fit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h2000dp")
public class HomeFragmentTest {
    /**
     * Texts that must all be shown on the home tab: three calendar stages, three news titles and
     * three further entries.
     */
    private static final List<String> HOME = Arrays.asList("Start of document acceptance", "Entrance exams",
            "Enrolment order", "Admission campaign starts", "Open day on Saturday", "New master's programmes",
            "Admission rules", "List of programmes", "Application form");

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @Test
    public void showsTheFetchedCalendarNewsAndDocumentsAndStillShowsThemWhenTheServerIsDown() throws Exception {
        MainActivity activity = AppStart.mainActivity().get();
        // The first launch must show every HOME text before the server goes down.
        waitFor(() -> texts(activity.getWindow().getDecorView()).containsAll(HOME));

        // With the server down, a second MainActivity must still show all HOME texts. The news
        // endpoint is asked once per launch, two times in all, so the second launch still tries
        // the network.
        StubServer.setDown(true);
        MainActivity offline = AppStart.mainActivity().get();
        waitForAsyncTasks();
        assertEquals(2, StubServer.requestsTo("/api/news").size());
        assertTrue(texts(offline.getWindow().getDecorView()).containsAll(HOME));
    }

    @Test
    public void choosingAnEducationLevelAndADateShowsThatLevelsCalendarAtThatDate() throws Exception {
        MainActivity activity = AppStart.mainActivity().get();
        // level 3 (master) is chosen at first
        waitFor(() -> calendarNames(activity).equals(Arrays.asList("Start of document acceptance", "Entrance exams", "Enrolment order")));

        // The level spinner opens an AlertDialog whose ListView lists the three levels in this
        // order.
        activity.findViewById(R.id.home_intrant_calendar_spinner).performClick();
        ListView levels = find(((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView(), ListView.class);
        assertEquals(Arrays.asList("Bachelor", "Specialist", "Master"), Arrays.asList(levels.getAdapter().getItem(0),
                levels.getAdapter().getItem(1), levels.getAdapter().getItem(2)));
        // Position 1 is Specialist. Idling lets the calendar refresh to that level's two stages.
        shadowOf(levels).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("Start of document acceptance", "Entrance exams end"), calendarNames(activity));

        // a chosen date of 1 July marks 20 June past and 25 July the next stage
        activity.findViewById(R.id.home_intrant_calendar_ImageButton).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is 1 July of the current year from Year.now. The positive button applies it.
        picker.updateDate(Year.now().getValue(), Calendar.JULY, 1);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // calendarBackgrounds reads the resource each stage's image was created from, so the check
        // is on which drawable was picked, not on pixels.
        assertEquals(Arrays.asList(R.drawable.intrant_calendar_item1, R.drawable.intrant_calendar_item2), calendarBackgrounds(activity));
    }

    @Test
    public void theNewsTitleOpensTheAllNewsScreenWithEveryNewsAndItsImage() throws Exception {
        MainActivity activity = AppStart.mainActivity().get();
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains("Open day on Saturday"));

        // The news title on the home tab starts NewsDetailActivity. The test builds that activity
        // from the captured intent.
        activity.findViewById(R.id.home_title_news_textView).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());

        Activity news = Robolectric.buildActivity(NewsDetailActivity.class, opened).setup().get();
        ListView list = news.findViewById(android.R.id.list);
        // The adapter appears once the news arrive. waitForAsyncTasks then lets the rows'
        // background work finish before the images are checked.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        waitForAsyncTasks();
        assertEquals(Arrays.asList("Admission campaign starts", "Open day on Saturday", "New master's programmes"),
                Arrays.asList(((com.e.ncfuadmission.utils.datamodels.News) list.getAdapter().getItem(0)).title,
                        ((com.e.ncfuadmission.utils.datamodels.News) list.getAdapter().getItem(1)).title,
                        ((com.e.ncfuadmission.utils.datamodels.News) list.getAdapter().getItem(2)).title));
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView image = list.getChildAt(i).findViewById(R.id.newsImageView);
            // Each row's image must be a bitmap 160 pixels wide.
            assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        }
        // All three rows have views, which the tall test screen allows.
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void theNewsTitleLinksOpenOnlyTheirScreenAndTheRowReportsItsPosition() throws Exception {
        MainActivity activity = AppStart.mainActivity().get();
        List<Integer> reported = new ArrayList<>();
        // Built by hand, outside MainActivity, with a callback that records reported positions.
        // The adapter is fed one NewsList with an empty list, which gives one row.
        CompositeDelegateAdapter adapter = new CompositeDelegateAdapter.Builder()
                .add(new HomeNDelegateAdapter(reported::add)).build();
        RecyclerView rows = new RecyclerView(activity);
        rows.setLayoutManager(new LinearLayoutManager(activity));
        rows.setAdapter(adapter);
        adapter.swapData(Arrays.asList(new NewsList(new ArrayList<>())));
        activity.setContentView(rows);
        shadowOf(Looper.getMainLooper()).idle();

        // The title opens NewsDetailActivity and the all-news link starts an ACTION_VIEW intent;
        // neither reports a position. Only a click on the row itself reports 0.
        rows.findViewById(R.id.home_title_news_textView).performClick();
        assertEquals(NewsDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        rows.findViewById(R.id.home_title_news_all_textView).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Arrays.asList(), reported);
        rows.getChildAt(0).performClick();
        assertEquals(Arrays.asList(0), reported);
    }

    @Test
    public void theAllNewsScreenTurnedWhileItsNewsLoadShowsThem() throws Exception {
        // The route answers with the home news data but blocks until the latch opens or 10 s pass.
        // The request is therefore still open while the screen is recreated.
        JsonObject reply = new JsonObject();
        reply.add("Data", StubServer.data("home").getAsJsonArray("news"));
        CountDownLatch turned = new CountDownLatch(1);
        StubServer.route("/api/news", r -> {
            turned.await(10, TimeUnit.SECONDS);
            return reply;
        });
        ActivityController<NewsDetailActivity> screen = Robolectric.buildActivity(NewsDetailActivity.class).setup();
        // The screen is recreated only after the request has arrived, and then the request may
        // answer. The new instance must still receive the three news.
        waitFor(() -> StubServer.requestsTo("/api/news").size() == 1);
        screen.recreate();
        turned.countDown();
        waitForAsyncTasks();
        ListView list = screen.get().findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());
    }

    /**
     * Names of the calendar rows that have views, in layout order.
     */
    private static List<String> calendarNames(Activity activity) {
        RecyclerView calendar = activity.findViewById(R.id.home_intrant_calendar_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < calendar.getChildCount(); i++) {
            names.add(((TextView) calendar.getChildAt(i).findViewById(R.id.home_intrant_calendar_name)).getText().toString());
        }
        return names;
    }

    /**
     * getCreatedFromResId is Robolectric's record of the resource id the drawable was loaded from.
     */
    private static List<Integer> calendarBackgrounds(Activity activity) {
        RecyclerView calendar = activity.findViewById(R.id.home_intrant_calendar_list);
        List<Integer> backgrounds = new ArrayList<>();
        for (int i = 0; i < calendar.getChildCount(); i++) {
            ImageView background = calendar.getChildAt(i).findViewById(R.id.home_intrant_calendar_background);
            backgrounds.add(shadowOf(background.getDrawable()).getCreatedFromResId());
        }
        return backgrounds;
    }

    /**
     * Collects the texts of visible TextViews in the tree, depth first. isShown skips views hidden
     * anywhere up the hierarchy, so waitFor passes only once the texts are on screen.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }



}
