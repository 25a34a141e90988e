/*
 * Robolectric tests drive the fifth form step through its real views against a stub server: exam
 * rows are added with the plus button, subjects and electives are picked in spinners, and Next is
 * clicked. After Next they check the JSON written to the PrefStep5 preferences and the
 * step5_validation flag. Each test starts from a running stub server, a cleared form and a step-4
 * choice of two specialties stored in PrefStep4, and the elective groups the step requests depend
 * on that choice. The helpers wait for the loading layout to turn invisible and let the main
 * looper settle before any row is read, because the lists arrive asynchronously. Rows are deleted
 * by a swipe made of dispatched touch events.
 */
package com.e.ncfuadmission.ui.statements;

import static com.e.ncfuadmission.ui.statements.FormTesting.settle;
import static com.e.ncfuadmission.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.ApplicationForm;
import stubs.StubServer;

/**
 * The 2000dp-tall screen leaves room for every exam row and elective group to be laid out as a
 * child view, which the helpers reach with getChildAt; native graphics mode gives views real sizes
 * for the swipe coordinates.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h2000dp")
public class Step5ApplicationActivityTest {
    /** Step 4's choice: software engineering (profile 501) and economics (profile 503). */
    private static final String STEP4 = "[" + specialty(301, 501) + "," + specialty(303, 503) + "]";

    @Before
    public void setUp() throws Exception {
        // Each test starts the stub server before building the activity, because the step requests
        // its lists as soon as it is created.
        StubServer.start();
        FormTesting.clearForm();
        // The step reads step 4's choice from PrefStep4 under the key objects; commit writes it
        // synchronously, so it is in place before any activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("PrefStep4", Context.MODE_PRIVATE).edit()
                .putString("objects", STEP4).commit();
    }

    @Test
    public void examResultsAndOneElectivePerGroupAreSavedAndTheHubMarksIt() throws Exception {
        FormHub hub = new FormHub();
        // The step is opened through the hub so the hub can later receive its result and mark step
        // 5 as done.
        Step5_ApplicationActivity step = open(hub);
        // Row 0 gets subject 1 with score 78 and row 1 gets subject 2 with 85; the saved list
        // keeps this row order.
        addExam(step, 0, 1, "78");
        addExam(step, 1, 2, "85");
        List<Spinner> electives = electives(step);
        assertEquals(2, electives.size());
        Step2ApplicationActivityTest.choose(electives.get(0), 3);
        Step2ApplicationActivityTest.choose(electives.get(1), 5);

        step.findViewById(R.id.buttonToStep6).performClick();

        assertTrue(step.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
        SharedPreferences saved = step.getSharedPreferences("PrefStep5", Context.MODE_PRIVATE);
        // The exams are stored under selectedExams as a JSON list of ExamResult; the TypeToken
        // keeps the element type that Gson needs for a generic list.
        List<ExamResult> exams = new Gson().fromJson(saved.getString("selectedExams", null), new TypeToken<List<ExamResult>>() {
        }.getType());
        assertEquals(2, exams.size());
        assertEquals(1, (int) exams.get(0).Subject.Id);
        assertEquals(78, (int) exams.get(0).Score);
        assertEquals(85, (int) exams.get(1).Score);
        // choseExams holds one entry per elective group, each with the group Id and the discipline
        // chosen in SelectedDis.
        List<ChoseExamObject> groups = new Gson().fromJson(saved.getString("choseExams", null), new TypeToken<List<ChoseExamObject>>() {
        }.getType());
        assertEquals(7001, (int) groups.get(0).Id);
        assertEquals(3, (int) groups.get(0).SelectedDis.Id);
        assertEquals(5, (int) groups.get(1).SelectedDis.Id);
        assertTrue(step.getSharedPreferences("PrefApplication", Context.MODE_PRIVATE).getBoolean("step5_validation", false));
        // the groups asked for are those of the profiles chosen in step 4
        List<StubServer.Part> parts = StubServer.requestsTo("/admission/GetSelectiveDisciplinesForEge").get(0).parts();
        // The check starts at part 1, and parts 1 and 2 carry the two profile ids in the order
        // step 4 stored them.
        assertEquals("501", parts.get(1).text());
        assertEquals("503", parts.get(2).text());

        // Returning the result to the hub must come first, so that step 5 shows as done and step 6
        // can be opened from the hub.
        hub.back(step);
        assertTrue(hub.markedDone(5));
        hub.next(6, Step6_ApplicationActivity.class);
    }

    @Test
    public void savedExamsComeBackOnceAndASwipeLeftDeletesOne() throws Exception {
        // Two exams and two group choices are already saved before the step opens, so the step has
        // to restore them instead of starting empty.
        RuntimeEnvironment.getApplication().getSharedPreferences("PrefStep5", Context.MODE_PRIVATE).edit()
                .putString("selectedExams", "[{\"Score\":78,\"Subject\":{\"Id\":1,\"Name\":\"Русский язык\"}},"
                        + "{\"Score\":85,\"Subject\":{\"Id\":2,\"Name\":\"Математика\"}}]")
                .putString("choseExams", "[{\"Id\":7001,\"SelectedDis\":{\"Id\":4,\"Name\":\"Физика\"}},"
                        + "{\"Id\":7003,\"SelectedDis\":{\"Id\":2,\"Name\":\"Математика\"}}]").commit();
        // the exam list is answered before the electives, as on a slow elective look-up
        CountDownLatch examsShown = new CountDownLatch(1);
        // If the latch is never released, the handler still answers after ten seconds, so a
        // failing test does not hang the suite.
        StubServer.route("/admission/GetSelectiveDisciplinesForEge", r -> {
            examsShown.await(10, TimeUnit.SECONDS);
            return ApplicationForm.electives(r);
        });
        Step5_ApplicationActivity step = Robolectric.buildActivity(Step5_ApplicationActivity.class).setup().get();
        RecyclerView exams = step.findViewById(R.id.exam_recycler_view);
        // The electives are released only after the exam adapter exists, which forces that order
        // of answers.
        waitFor(() -> exams.getAdapter() != null);
        examsShown.countDown();
        waitFor(() -> step.findViewById(R.id.load_layout).getVisibility() == View.INVISIBLE);
        settle();
        // Exactly two rows show that the saved exams were restored once, not a second time when
        // the late elective answer came in.
        assertEquals(2, exams.getAdapter().getItemCount());

        // Row 0 holds subject 1, so after the swipe only subject 2 is left to be saved.
        swipeLeft(exams, 0);
        waitFor(() -> exams.getAdapter().getItemCount() == 1);

        step.findViewById(R.id.buttonToStep6).performClick();
        assertTrue(step.isFinishing());
        List<ExamResult> saved = savedExams(step);
        assertEquals(1, saved.size());
        assertEquals(2, (int) saved.get(0).Subject.Id);
    }

    @Test
    public void anExamWithoutScoreAndAnUnchosenElectiveKeepTheStepOpen() throws Exception {
        Step5_ApplicationActivity step = open();
        // The plus adds a row with no subject and no score.
        step.findViewById(R.id.add_exam).performClick();
        settle();
        List<Spinner> electives = electives(step);
        // Only the first group gets an elective, and the second group stays unchosen.
        Step2ApplicationActivityTest.choose(electives.get(0), 4);

        step.findViewById(R.id.buttonToStep6).performClick();

        assertFalse(step.isFinishing());
        assertEquals(View.VISIBLE, step.findViewById(R.id.correct_mistakes).getVisibility());
        View row = ((RecyclerView) step.findViewById(R.id.exam_recycler_view)).getChildAt(0);
        // The row's second child shows the exam_error text for the row that has no score.
        assertEquals(step.getString(R.string.exam_error), ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString());
        // In each group's layout, child 2 is the error view: it is shown for the unchosen second
        // group and gone for the first group, which has a choice.
        View secondGroupError = ((ViewGroup) electives.get(1).getParent()).getChildAt(2);
        assertEquals(View.VISIBLE, secondGroupError.getVisibility());
        assertEquals(View.GONE, ((ViewGroup) electives.get(0).getParent()).getChildAt(2).getVisibility());
        // The default true means a false result proves the step wrote false itself.
        assertFalse(step.getSharedPreferences("PrefApplication", Context.MODE_PRIVATE).getBoolean("step5_validation", true));
    }

    @Test
    public void anEmptyRowBoundAgainAfterADeletionKeepsOnePlaceholderAndIsSavedAsItself() throws Exception {
        Step5_ApplicationActivity step = open();
        addExam(step, 0, 1, "78");
        step.findViewById(R.id.add_exam).performClick();
        RecyclerView exams = step.findViewById(R.id.exam_recycler_view);
        waitFor(() -> exams.getChildCount() > 1);
        settle();
        // The subject count of a fresh placeholder row is recorded so it can be compared with the
        // same row after it is bound again.
        int subjects = ((Spinner) exams.getChildAt(1).findViewById(R.id.exam_spinner)).getCount();

        // the first row goes, and the list binds the empty row again
        swipeLeft(exams, 0);
        waitFor(() -> exams.getAdapter().getItemCount() == 1);
        settle();
        View row = exams.getChildAt(0);
        Spinner spinner = row.findViewById(R.id.exam_spinner);
        // The same count shows that binding again did not add a second placeholder entry to the
        // subject list.
        assertEquals(subjects, spinner.getCount());
        assertTrue(spinner.isEnabled());
        Step2ApplicationActivityTest.choose(spinner, 2);
        ((EditText) row.findViewById(R.id.exam_edit_text)).setText("85");
        Step2ApplicationActivityTest.choose(electives(step).get(0), 3);
        Step2ApplicationActivityTest.choose(electives(step).get(1), 5);

        step.findViewById(R.id.buttonToStep6).performClick();

        assertTrue(step.isFinishing());
        List<ExamResult> saved = savedExams(step);
        // Only the rebound row is saved, with the subject and score chosen after the deletion, not
        // the deleted row's 78.
        assertEquals(1, saved.size());
        assertEquals(2, (int) saved.get(0).Subject.Id);
        assertEquals(85, (int) saved.get(0).Score);
    }

    /** The exams that the step saved on Next. */
    private static List<ExamResult> savedExams(Activity step) {
        // Gson returns null when nothing was saved under selectedExams.
        return new Gson().fromJson(step.getSharedPreferences("PrefStep5", Context.MODE_PRIVATE)
                .getString("selectedExams", null), new TypeToken<List<ExamResult>>() {
        }.getType());
    }

    @Test
    public void listsThatCannotBeLoadedTakeTheLoadingScreenAwayWithAMessageAndSaveNothing() {
        StubServer.setDown(true);
        Step5_ApplicationActivity step = open();
        // A failed load must still hide the loading screen, which open() waits for, and it shows
        // the load_failed toast.
        assertEquals(step.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());

        // The plus and Next are pressed with no lists loaded; the step must neither finish nor
        // write any exams.
        step.findViewById(R.id.add_exam).performClick();
        step.findViewById(R.id.buttonToStep6).performClick();

        assertFalse(step.isFinishing());
        assertEquals(null, step.getSharedPreferences("PrefStep5", Context.MODE_PRIVATE).getString("selectedExams", null));
    }

    private static Step5_ApplicationActivity open() {
        return loaded(Robolectric.buildActivity(Step5_ApplicationActivity.class).setup().get());
    }

    private static Step5_ApplicationActivity open(FormHub hub) {
        return loaded(hub.open(5, Step5_ApplicationActivity.class));
    }

    private static Step5_ApplicationActivity loaded(Step5_ApplicationActivity step) {
        // The wait is for INVISIBLE, which is the state the step sets once loading ends.
        waitFor(() -> step.findViewById(R.id.load_layout).getVisibility() == View.INVISIBLE);
        settle();
        return step;
    }

    /** Adds a row with the plus, picks its subject and types the score. */
    private static void addExam(Activity step, int position, int subjectId, String score) {
        step.findViewById(R.id.add_exam).performClick();
        RecyclerView exams = step.findViewById(R.id.exam_recycler_view);
        // The RecyclerView adds the new row's view only after a layout pass, so the helper waits
        // until a child exists at the given position.
        waitFor(() -> exams.getChildCount() > position);
        settle();
        View row = exams.getChildAt(position);
        // the placeholder shown first leaves the subject open to a choice
        assertTrue(row.findViewById(R.id.exam_spinner).isEnabled());
        Step2ApplicationActivityTest.choose((Spinner) row.findViewById(R.id.exam_spinner), subjectId);
        EditText field = row.findViewById(R.id.exam_edit_text);
        // The score field has to be enabled before typing, or setText would fill a field the user
        // could not edit.
        assertTrue(field.isEnabled());
        field.setText(score);
    }

    private static List<Spinner> electives(Activity step) {
        List<Spinner> spinners = new java.util.ArrayList<>();
        LinearLayout groups = step.findViewById(R.id.choseExam);
        for (int i = 0; i < groups.getChildCount(); i++) {
            // Each child of choseExam is searched for a Spinner, and children without one are
            // skipped, so the list holds one spinner per group in display order.
            Spinner s = com.e.ncfuadmission.TestSupport.find(groups.getChildAt(i), Spinner.class);
            if (s != null) {
                spinners.add(s);
            }
        }
        return spinners;
    }

    /** A finger drags the row from its right edge to the left edge and lifts. */
    private static void swipeLeft(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // The touch runs through the row's vertical middle, so the list finds that row under the
        // finger.
        float y = row.getTop() + row.getHeight() / 2f;
        // The finger goes down 10px inside the right edge and moves left by a tenth of the width
        // ten times; for a 1000px list it goes from 990 through 890 and on to -10.
        float x = list.getWidth() - 10;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            x -= list.getWidth() / 10f;
            // Each move comes 10ms after the previous one, and the lift comes at 120ms, giving a
            // fast, complete leftward drag.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, y, 0));
        // Settling lets the swipe animation and the removal from the adapter run before the caller
        // checks the count.
        settle();
    }

    /**
     * Builds one step-4 entry in the stored JSON shape, with the given specialty and profile ids
     * and every other field fixed.
     */
    private static String specialty(int specialtyId, int profileId) {
        return "{\"specialty\":{\"checked\":true,\"city\":{\"Id\":1,\"Name\":\"Ставрополь\"},\"company\":{\"Id\":1,\"Name\":\"Бакалавриат 2021\"},"
                + "\"finance\":{\"Id\":1,\"Name\":\"Бюджет\"},\"educationForm\":{\"Id\":1,\"Name\":\"Очная\"},"
                + "\"profile\":{\"Id\":" + profileId + ",\"Name\":\"p\"},\"level\":{\"Id\":1,\"Name\":\"Бакалавриат\"},"
                + "\"specialty\":{\"Id\":" + specialtyId + ",\"Name\":\"s\"}},\"condition\":{\"Id\":5,\"Name\":\"Общий конкурс\"}}";
    }
}
