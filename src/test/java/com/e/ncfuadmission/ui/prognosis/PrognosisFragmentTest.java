/*
 * Opens the prognosis tab of MainActivity against StubServer and types marks into the subject
 * rows, which arrive from the marks endpoint. It then presses calculate and reads the chance rows
 * the RecyclerView shows. One test checks the JSON sent to /api/prognosis/chances and how each
 * returned row is rendered. The other first loads a result, then takes the server down: it checks
 * that a new start still shows the saved subjects and rows, and that a failed calculation leaves
 * them in place. bind() creates and binds a detached holder, so any position can be read even when
 * it is not laid out.
 */
package com.e.ncfuadmission.ui.prognosis;

import static com.e.ncfuadmission.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.AppStart;
import com.e.ncfuadmission.MainActivity;
import com.e.ncfuadmission.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PrognosisFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts the server afresh; the offline test counts requests to the marks
        // endpoint from its own start.
        StubServer.start();
    }

    @Test
    public void enteredMarksGiveTheChancesInTheServersOrder() throws Exception {
        View root = open();
        LinearLayout marks = root.findViewById(R.id.prognosis_marks_LinearLayout);
        // Mathematics, Russian language, Physics, Informatics; Biology stays empty
        enterMark(marks, "Mathematics", "60");
        enterMark(marks, "Russian language", "70");
        enterMark(marks, "Physics", "50");
        enterMark(marks, "Informatics", "80");
        root.findViewById(R.id.prognosis_calculate_Button).performClick();
        RecyclerView list = root.findViewById(R.id.prognosis_RecyclerView);
        // Four chance rows mean the reply has been bound.
        waitFor(() -> list.getAdapter().getItemCount() == 4);

        JsonArray sent = StubServer.requestsTo("/api/prognosis/chances").get(0).json().getAsJsonObject()
                .getAsJsonArray("marks");
        // All five subjects are sent, including ones left blank.
        assertEquals(5, sent.size());
        JsonObject biology = sent.get(4).getAsJsonObject();
        assertEquals("Biology", biology.get("Name").getAsString());
        // A blank mark goes out as 0.
        assertEquals(0, biology.get("Mark").getAsInt());

        // Rows are numbered from 1 in the order the server replied; the row without a chance shows
        // a dash.
        assertEquals("1. 03.03.02, Physics 75%", row(list, 0));
        assertEquals("2. 09.03.01, Informatics and computer engineering 25%", row(list, 1));
        assertEquals("3. 01.03.02, Applied mathematics and informatics 1%", row(list, 2));
        assertEquals("4. 06.03.01, Biology -", row(list, 3));
        // Exam subjects for a speciality are shown one per line.
        assertEquals("Mathematics\nRussian language\nInformatics",
                text(bind(list, 1), R.id.pt_textView));
        assertEquals("Passing score 220, yours 210", text(bind(list, 1), R.id.score_textView));
        assertEquals("Pyatigorsk", text(bind(list, 3), R.id.pe_textView));
    }

    @Test
    public void offlineTheSavedSubjectsAndLastAnswerShowAndAFailedRequestKeepsThem() throws Exception {
        View first = open();
        enterMark(first.findViewById(R.id.prognosis_marks_LinearLayout), "Mathematics", "90");
        first.findViewById(R.id.prognosis_calculate_Button).performClick();
        RecyclerView firstList = first.findViewById(R.id.prognosis_RecyclerView);
        waitFor(() -> firstList.getAdapter().getItemCount() == 4);

        StubServer.setDown(true);
        View root = open();
        RecyclerView list = root.findViewById(R.id.prognosis_RecyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
        // Both starts asked for the subjects, yet the second one, with the server down, still
        // built five rows, which open() waits for.
        assertEquals(2, StubServer.requestsTo("/api/prognosis/marks").size());

        root.findViewById(R.id.prognosis_calculate_Button).performClick();
        // The button is enabled again once the failed request has ended.
        waitFor(() -> root.findViewById(R.id.prognosis_calculate_Button).isEnabled());
        assertEquals(root.getResources().getString(R.string.prognosis_failed), ShadowToast.getTextOfLatestToast());
        // The earlier four rows stay in place after the failure.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    /** Starts the app and opens the prognosis tab, with its subjects loaded. */
    private static View open() throws Exception {
        MainActivity activity = AppStart.mainActivity().get();
        activity.findViewById(R.id.navigation_prognosis).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.findViewById(android.R.id.content);
        LinearLayout marks = root.findViewById(R.id.prognosis_marks_LinearLayout);
        // Waits for one row per subject before any mark is typed.
        waitFor(() -> marks.getChildCount() == 5);
        return root;
    }

    /**
     * Finds the subject row by its shown name and fills in its mark; an unknown subject throws.
     */
    private static void enterMark(LinearLayout marks, String subject, String mark) {
        for (int i = 0; i < marks.getChildCount(); i++) {
            if (subject.equals(text(marks.getChildAt(i), R.id.prognosis_mark_name_textView))) {
                ((EditText) marks.getChildAt(i).findViewById(R.id.prognosis_mark_editText)).setText(mark);
                return;
            }
        }
        throw new AssertionError("no subject " + subject);
    }

    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // View type 0 is passed for every position.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /**
     * Joins number, speciality and chance with spaces, for example "1. 03.03.02, Physics 75%".
     */
    private static String row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = bind(list, position);
        List<String> parts = new ArrayList<>();
        for (int id : new int[]{R.id.number_textView, R.id.speciailty_textView, R.id.chance_textView}) {
            parts.add(text(holder, id));
        }
        return String.join(" ", parts);
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return text(holder.itemView, id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

}
