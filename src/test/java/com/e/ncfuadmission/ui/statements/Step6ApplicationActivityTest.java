/*
 * Robolectric tests for the sixth form step cover the entrance-test switch, the reason and
 * language spinners, the discipline dialog and the document photos. Each test checks what Next
 * writes to the PrefStep6 preferences and the step6_validation flag. Every test starts a stub
 * server and clears the form, and open() waits until the loading layout is no longer visible
 * before settling the looper. The camera test recreates the activity while a capture is pending,
 * which checks that the output Uri survives through saved state and that the camera's gallery
 * entries are deleted once they have been read.
 */
package com.e.ncfuadmission.ui.statements;

import static com.e.ncfuadmission.ui.statements.Form2Testing.prefs;
import static com.e.ncfuadmission.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.e.ncfuadmission.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Step6ApplicationActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Form2Testing.clearForm();
    }

    @Test
    public void entranceTestsWithReasonLanguageDisciplinesAndPhotoAreSaved() throws Exception {
        Step6_ApplicationActivity step = open();
        ((SwitchCompat) step.findViewById(R.id.entranceTestsSwitch)).setChecked(true);
        // Settling after the switch lets the step show the entrance-test controls before their
        // spinners are used.
        FormTesting.settle();
        select(step, R.id.exam_reason_spinner, "Foreign citizen");
        select(step, R.id.exam_language_spinner, "English");
        chooseDisciplines(step, R.id.add_discipline, "Drawing");
        // Request code 2 hands the step a picked image file, which the step must copy into its own
        // storage.
        step.onActivityResult(2, Activity.RESULT_OK, FormTesting.pickedPhoto(step, "exam.png"));

        step.findViewById(R.id.buttonToStep7).performClick();

        assertTrue(step.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
        SharedPreferences saved = prefs("PrefStep6");
        assertTrue(saved.getBoolean("entranceTestsRight", false));
        // reasonId and languageId hold the Ids of the chosen items.
        assertEquals(2, saved.getInt("reasonId", 0));
        assertEquals(2, saved.getInt("languageId", 0));
        // the last row, shown after scrolling: a checkbox is read for its own row, not in the order rows were bound
        assertEquals("[{\"Id\":24,\"Name\":\"Drawing\"}]", saved.getString("selectedDiscipline", null));
        // imagePathArray holds the path to a copy of the photo, which must be a non-empty file.
        assertTrue(new File(saved.getString("imagePathArray", "")).length() > 0);
        // the document photo is not copied into the public gallery
        assertTrue(shadowOf(step.getContentResolver()).getInsertStatements().isEmpty());
        assertTrue(prefs("PrefApplication").getBoolean("step6_validation", false));
        // the disciplines were asked for the profiles chosen in step 4
        StubServer.Request asked = StubServer.requestsTo("/Admission/GetDisciplinesForExams").get(0);
        assertEquals("501", asked.parts().get(1).text());
        assertEquals("503", asked.parts().get(2).text());
    }

    @Test
    public void entranceTestsWithoutReasonStayOpenWithTheErrorsMarked() throws Exception {
        Step6_ApplicationActivity step = open();
        ((SwitchCompat) step.findViewById(R.id.entranceTestsSwitch)).setChecked(true);

        step.findViewById(R.id.buttonToStep7).performClick();

        assertFalse(step.isFinishing());
        assertEquals(View.VISIBLE, step.findViewById(R.id.correct_mistakes).getVisibility());
        // The default true means a false result proves the step wrote false on the failed
        // validation.
        assertFalse(prefs("PrefApplication").getBoolean("step6_validation", true));
    }

    @Test
    public void clearedChoicesReplaceTheSavedOnes() throws Exception {
        prefs("PrefStep6").edit().putBoolean("entranceTestsRight", true).putInt("reasonId", 1).putInt("languageId", 2)
                .putString("selectedDiscipline", "[{\"Id\":11,\"Name\":\"Mathematics\"}]").commit();
        Step6_ApplicationActivity step = open();
        // The saved reasonId 1 is restored into the spinner when the step opens.
        assertEquals(1, ((StandartObject) ((Spinner) step.findViewById(R.id.exam_reason_spinner)).getSelectedItem()).Id.intValue());

        // Choosing the prompt entry by its text leaves no real reason chosen.
        select(step, R.id.exam_reason_spinner, getString(step, R.string.select_exam_reason));
        select(step, R.id.exam_language_spinner, getString(step, R.string.select_exam_reason));
        // With no names given, the dialog is confirmed with nothing ticked, which empties the
        // discipline choice.
        chooseDisciplines(step, R.id.add_discipline);
        ((SwitchCompat) step.findViewById(R.id.entranceTestsSwitch)).setChecked(false);
        step.findViewById(R.id.buttonToStep7).performClick();

        assertTrue(step.isFinishing());
        SharedPreferences saved = prefs("PrefStep6");
        // Cleared choices must remove their keys, so no stale value from the earlier save
        // survives.
        assertFalse(saved.contains("reasonId"));
        assertFalse(saved.contains("languageId"));
        assertFalse(saved.contains("selectedDiscipline"));
    }

    @Test
    public void listsThatFailToLoadLeaveTheStepUsableWithAMessage() {
        StubServer.setDown(true);
        Step6_ApplicationActivity step = open();
        assertEquals(step.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());

        // without entrance tests and special conditions the lists are not needed
        step.findViewById(R.id.add_discipline).performClick();
        step.findViewById(R.id.buttonToStep7).performClick();
        // With the switch off, the step passes validation even though none of its lists loaded.
        assertTrue(step.isFinishing());
        assertTrue(prefs("PrefApplication").getBoolean("step6_validation", false));
    }

    @Test
    public void photosTakenWhileTheStepWasRecreatedAreKeptOnlyInItsFiles() {
        // Camera permission is granted first, so openCamera goes straight to the capture intent.
        Form2Testing.allowCamera();
        ActivityController<Step6_ApplicationActivity> controller = Robolectric.buildActivity(Step6_ApplicationActivity.class).setup();
        controller.get().openCamera(null);
        // cameraOutput is the Uri the step asked the camera to write to; it must survive the
        // recreate for the later result to find it.
        Uri first = Form2Testing.cameraOutput(controller.get());
        Step6_ApplicationActivity step = recreate(controller);
        // The picture is written into the pending Uri only after the recreate, so the new instance
        // reads it.
        Form2Testing.photoTaken(step, first);
        // Request code 1 answers openCamera and code 3 answers openCamera2, matching the two photo
        // slots saved below.
        step.onActivityResult(1, Activity.RESULT_OK, null);

        step.openCamera2(null);
        Uri second = Form2Testing.cameraOutput(step);
        step = recreate(controller);
        Form2Testing.photoTaken(step, second);
        step.onActivityResult(3, Activity.RESULT_OK, null);

        SharedPreferences saved = prefs("PrefStep6");
        assertTrue(new File(saved.getString("imagePathArray", "")).length() > 0);
        assertTrue(new File(saved.getString("imagePathArray2", "")).length() > 0);
        // the camera's entries in the public gallery are gone once read
        assertEquals(Arrays.asList(first, second), shadowOf(step.getContentResolver()).getDeletedUris());
    }

    /** The step destroyed and made again from its saved state, as when the camera app was in front. */
    private static Step6_ApplicationActivity recreate(ActivityController<Step6_ApplicationActivity> controller) {
        controller.recreate();
        // Recreating restarts loading, so the new instance is returned only after its loading
        // layout stops being visible.
        waitFor(() -> controller.get().findViewById(R.id.load_layout).getVisibility() != View.VISIBLE);
        return controller.get();
    }

    private static Step6_ApplicationActivity open() {
        Step6_ApplicationActivity step = Robolectric.buildActivity(Step6_ApplicationActivity.class).setup().get();
        waitFor(() -> step.findViewById(R.id.load_layout).getVisibility() != View.VISIBLE);
        FormTesting.settle();
        return step;
    }

    private static String getString(Activity activity, int id) {
        return activity.getString(id);
    }

    private static void select(Activity activity, int spinnerId, String name) {
        Form2Testing.select(activity.findViewById(spinnerId), name);
    }

    /** Opens the discipline dialog from the given tile, scrolls to its end, ticks the named rows there and confirms. */
    private static void chooseDisciplines(Activity step, int tileId, String... names) {
        step.findViewById(tileId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.step6_disciplineList);
        FormTesting.settle();
        // Selecting the last item scrolls the list to its end, so that only the rows bound there
        // are visible children.
        list.setSelection(list.getCount() - 1);
        FormTesting.settle();
        for (String name : names) {
            // Only the visible children are searched, so a name has to be among the rows shown
            // after scrolling.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name)) {
                    ((CheckBox) row.findViewById(R.id.checkBox)).performClick();
                }
            }
        }
        // A new layout pass binds the rows again after the clicks, so a checkbox state tied to
        // binding order rather than to its row would show up in the saved list.
        list.requestLayout();
        FormTesting.settle();
        dialog.findViewById(R.id.discipline_select_button).performClick();
        FormTesting.settle();
    }
}
