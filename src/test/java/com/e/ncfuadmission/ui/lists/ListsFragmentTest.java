/*
 * Drives the ranking-lists tab of MainActivity under Robolectric against StubServer. Filters are
 * picked through the search-spinner dialogs, and results are read from the rows that the lists
 * RecyclerView binds. setUp picks institution, form, level and finance type in that order, then
 * waits until the list-type spinner is enabled. Each test then picks a list type, and a speciality
 * where one applies, presses the filter button, and checks both the visible rows and the JSON body
 * last posted to /api/lists/rows. waitFor covers background loading, while idle() advances the
 * main looper so that dialogs, clicks and adapter updates take effect.
 */
package com.e.ncfuadmission.ui.lists;

import static com.e.ncfuadmission.TestSupport.find;
import static com.e.ncfuadmission.TestSupport.waitFor;
import static com.e.ncfuadmission.TestSupport.waitForAsyncTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.AppStart;
import com.e.ncfuadmission.MainActivity;
import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.components.multispinnerfilter.SingleSpinnerSearch;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

/**
 * The very tall screen lets a whole page of rows be laid out, so findViewHolderForAdapterPosition
 * returns a holder for every position the tests read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class ListsFragmentTest {
    private MainActivity activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        // The server runs before the activity is created, so requests made at startup reach it.
        StubServer.start();
        activity = AppStart.mainActivity().get();
        activity.findViewById(R.id.navigation_lists).performClick();
        idle();
        root = activity.findViewById(android.R.id.content);
        // choose() fails when an item is not yet offered, so the filters are only touched once the
        // title carries its year.
        waitFor(() -> text(R.id.text_title_lists).endsWith(" - 2026"));
        assertEquals("Ranking lists - 2026", text(R.id.text_title_lists));
        choose(R.id.list_filter_spinner_PE, "University (Stavropol)");
        choose(R.id.list_filter_spinner_EF, "Full-time");
        choose(R.id.list_filter_spinner_EL, "Bachelor");
        choose(R.id.list_filter_spinner_FT, "Budget");
        // Every test starts with the list-type spinner usable; choose() asserts isEnabled.
        waitFor(() -> root.findViewById(R.id.list_filter_spinner_LT).isEnabled());
    }

    @Test
    public void chosenListShowsPageByPageAndARowOpensItsDetails() {
        ((Spinner) root.findViewById(R.id.lists_paging_Spinner)).setSelection(0);
        choose(R.id.list_filter_spinner_LT, "Competitive list");
        choose(R.id.list_filter_spinner_Sp, "09.03.01 Informatics and computer engineering");
        RecyclerView rows = root.findViewById(R.id.lists_RecyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        // those admitted without exams come first, then the others by score
        assertEquals("1", rowText(rows, 0, R.id.lists_list_cl_id));
        assertEquals("Morozova Nina", rowText(rows, 0, R.id.lists_list_cl_intrant));
        assertEquals("Abramov Artem", rowText(rows, 1, R.id.lists_list_cl_intrant));
        assertEquals("281", rowText(rows, 1, R.id.lists_list_cl_score));

        // Numbering continues on the next page: its first row is 11, not 1.
        root.findViewById(R.id.lists_paging_next_Button).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("11", rowText(rows, 0, R.id.lists_list_cl_id));
        assertEquals("Kozlova Lidia", rowText(rows, 0, R.id.lists_list_cl_intrant));
        assertEquals("Lebedev Mark", rowText(rows, 1, R.id.lists_list_cl_intrant));

        // Position 1 of page two is the twelfth applicant, which is why the details show No. 12.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListsDetailActivity.class.getName(), intent.getComponent().getClassName());
        // getNextStartedActivity only records the intent, so the detail screen is built from it by
        // hand.
        ListsDetailActivity detail = Robolectric.buildActivity(ListsDetailActivity.class, intent).setup().get();
        assertEquals("Competitive list", detail.getTitle().toString());
        RecyclerView details = detail.findViewById(R.id.listsDetailRecyclerView);
        idle();
        assertEquals("12", value(details, "No."));
        assertEquals("University (Stavropol)", value(details, "Place of education"));
        assertEquals("Budget", value(details, "Financing"));
        assertEquals("09.03.01", value(details, "Speciality code"));
        assertEquals("Lebedev Mark", value(details, "Applicant"));
        assertEquals("Yes", value(details, "Agreement"));
        assertEquals("General competition", value(details, "Condition"));
        assertEquals("230", value(details, "Score"));
        assertEquals("Mathematics\nPhysics\nRussian", value(details, "Subjects"));
        assertEquals("2", value(details, "Priority"));

        // The action-bar home item has to finish the detail activity.
        assertTrue(shadowOf(detail).clickMenuItem(android.R.id.home));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void listTypePicksTheRowKindAndTheFiltersItUses() {
        RecyclerView rows = root.findViewById(R.id.lists_RecyclerView);
        View specialityRow = root.findViewById(R.id.list_filter_sp_isagriment_LinearLayout);
        CheckBox agreement = root.findViewById(R.id.list_filter_isagriment);

        // types 1 and 8 cover every speciality at once: no speciality, all rows from the first
        choose(R.id.list_filter_spinner_LT, "Competition summary");
        // A summary covers all specialities, so the speciality row is hidden and the agreement box
        // is off.
        assertEquals(View.INVISIBLE, specialityRow.getVisibility());
        assertFalse(agreement.isEnabled());
        showRows(rows, R.id.lists_list_cs_id);
        assertEquals("Informatics and computer engineering", rowText(rows, 0, R.id.clists_list_cs_speciality));
        assertEquals("10", rowText(rows, 0, R.id.lists_list_cs_plan));
        // The summary request omits specialtyId and asks for up to 1000 rows from offset 0, so the
        // whole summary arrives in one request instead of pages.
        JsonObject sent = lastRowsRequest();
        assertFalse(sent.has("specialtyId"));
        assertEquals(0, sent.get("offset").getAsInt());
        assertEquals(1000, sent.get("count").getAsInt());

        // new list types after type 1 keep the speciality and agreement filters off
        choose(R.id.list_filter_spinner_FT, "Budget");
        // Choosing the finance type again resets the list-type spinner, and the next choose()
        // would fail until it is enabled again.
        waitFor(() -> root.findViewById(R.id.list_filter_spinner_LT).isEnabled());
        assertFalse(agreement.isEnabled());
        assertFalse(root.findViewById(R.id.list_filter_spinner_Sp).isEnabled());

        choose(R.id.list_filter_spinner_LT, "Prerogative right");
        showRows(rows, R.id.lists_list_pl_id);
        assertEquals("Denisov Egor", rowText(rows, 0, R.id.lists_list_pl_intrant));
        assertEquals("Orphan", rowText(rows, 0, R.id.lists_list_pl_description));
        // The prerogative list is also requested without a speciality.
        assertFalse(lastRowsRequest().has("specialtyId"));

        choose(R.id.list_filter_spinner_LT, "Applicants");
        // A per-speciality type shows the speciality row again and enables the agreement box.
        assertEquals(View.VISIBLE, specialityRow.getVisibility());
        assertTrue(agreement.isEnabled());
        choose(R.id.list_filter_spinner_Sp, "01.03.02 Applied mathematics");
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        idle();
        assertNotNull(rows.getChildAt(0).findViewById(R.id.lists_list_nl_id));
        assertEquals("Nikitin Oleg", rowText(rows, 0, R.id.lists_list_nl_intrant));
        // The chosen speciality travels as its id, here 102 for Applied mathematics.
        assertEquals(102, lastRowsRequest().get("specialtyId").getAsInt());

        choose(R.id.list_filter_spinner_Sp, "09.03.01 Informatics and computer engineering");
        // Changing only the speciality reloads the rows: 12 for Informatics against 2 before.
        waitFor(() -> rows.getAdapter().getItemCount() == 12);
        choose(R.id.list_filter_spinner_LT, "Without exams");
        showRows(rows, R.id.lists_list_ne_id);
        assertEquals("Morozova Nina", rowText(rows, 0, R.id.lists_list_ne_intrant));
        assertEquals("Without exams", rowText(rows, 0, R.id.lists_list_ne_condition));

        // types 9 to 12 mark the applicants who gave their agreement
        choose(R.id.list_filter_spinner_LT, "Competitive list with agreements");
        showRows(rows, R.id.lists_list_clb_id);
        assertEquals("Abramov Artem", rowText(rows, 0, R.id.lists_list_clb_intrant));
        assertEquals("Belova Anna", rowText(rows, 1, R.id.lists_list_clb_intrant));
        // Rows of applicants who gave their agreement get the green background; the others stay
        // white.
        assertEquals(ContextCompat.getColor(activity, R.color.green_50), background(rows, 0));
        assertEquals(ContextCompat.getColor(activity, R.color.white), background(rows, 1));

        // the agreement box reloads with only the applicants who gave their agreement
        agreement.setChecked(true);
        // Ticking the box reloads by itself, without the filter button; 4 rows remain.
        waitFor(() -> rows.getAdapter().getItemCount() == 4);
        idle();
        assertTrue(lastRowsRequest().get("isAgreed").getAsBoolean());
        // After the reload, the agreed applicant at position 1 is green as well.
        assertEquals("Egorova Faina", rowText(rows, 1, R.id.lists_list_clb_intrant));
        assertEquals(ContextCompat.getColor(activity, R.color.green_50), background(rows, 1));

        // another institution asks for its form, level and finance type again before any list type
        choose(R.id.list_filter_spinner_PE, "Pyatigorsk branch");
        // Both dependent spinners turn off at once, before any new form, level or finance type is
        // picked.
        assertFalse(root.findViewById(R.id.list_filter_spinner_LT).isEnabled());
        assertFalse(root.findViewById(R.id.list_filter_spinner_Sp).isEnabled());
    }

    @Test
    public void leavingTheScreenWhileTheRowsLoadKeepsTheAppRunning() {
        CountDownLatch left = new CountDownLatch(1);
        // The handler blocks for up to 10 seconds on the latch, so the reply cannot arrive before
        // navigation.
        StubServer.route("/api/lists/rows", r -> {
            left.await(10, TimeUnit.SECONDS);
            return "[]";
        });
        choose(R.id.list_filter_spinner_LT, "Competition summary");
        root.findViewById(R.id.filter_button).performClick();
        activity.findViewById(R.id.navigation_home).performClick();
        idle();
        // The reply is released only after the home tab is shown, so it lands after the lists
        // fragment is gone.
        left.countDown();
        waitForAsyncTasks();
        // Exactly one rows request went out, and the home screen is still in place.
        assertEquals(1, StubServer.requestsTo("/api/lists/rows").size());
        assertNotNull(activity.findViewById(R.id.home_recyclerview));
    }

    /** Presses the filter button (the chosen list type's name) and waits for rows of the expected kind. */
    private void showRows(RecyclerView rows, int rowId) {
        // Counting requests first lets the wait ignore rows left over from the previous list type,
        // since the adapter may already be non-empty.
        int before = StubServer.requestsTo("/api/lists/rows").size();
        root.findViewById(R.id.filter_button).performClick();
        waitFor(() -> StubServer.requestsTo("/api/lists/rows").size() > before && rows.getAdapter().getItemCount() > 0);
        idle();
        // Each list type binds its own row layout, so the id found in the first child tells which
        // kind was shown.
        assertNotNull(rows.getChildAt(0).findViewById(rowId));
    }

    /**
     * Returns the body of the most recent rows request as a JSON object; with no request yet,
     * get(-1) throws.
     */
    private JsonObject lastRowsRequest() {
        List<StubServer.Request> sent = StubServer.requestsTo("/api/lists/rows");
        return sent.get(sent.size() - 1).json().getAsJsonObject();
    }

    /** Taps a search spinner and picks the named item in its dialog. */
    private void choose(int spinnerId, String name) {
        SingleSpinnerSearch spinner = root.findViewById(spinnerId);
        // A disabled filter fails here, not silently later.
        assertTrue(spinner.isEnabled());
        spinner.performClick();
        // The latest dialog is the one this click just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by String.equals on the adapter's item, so the name must match the
            // offered text exactly.
            if (name.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError(name + " is not offered");
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Works only for laid-out positions; findViewHolderForAdapterPosition gives null otherwise,
     * and the call then throws.
     */
    private static String rowText(RecyclerView rows, int position, int id) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Reads the colour of the agreement-row layout, so it applies only to list types that bind
     * lists_list_clb rows.
     */
    private static int background(RecyclerView rows, int position) {
        View row = rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lists_list_clb_LinearLayout);
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    /**
     * Scans the key/value rows of the detail list for the given key and returns the matching value
     * text.
     */
    private static String value(RecyclerView details, String key) {
        for (int i = 0; i < details.getAdapter().getItemCount(); i++) {
            View row = details.findViewHolderForAdapterPosition(i).itemView;
            if (key.equals(((TextView) row.findViewById(R.id.lists_key)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.lists_value)).getText().toString();
            }
        }
        throw new AssertionError("no row " + key);
    }


    /**
     * Runs main-looper work due within the next 100 ms of virtual time, which covers posted clicks
     * and adapter updates.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

}
