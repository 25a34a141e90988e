/*
 * Robolectric tests for the fourth form step, where specialties are ticked in a picker dialog,
 * each one gets a participation condition, and an optional advantage right has its own type and
 * photos. The lists come from the stub server behind a loading layout, so the helpers wait for
 * that layout before use. The tests check the saved JSON choice list and flags through the hub,
 * the five-specialty limit and required conditions, and that unticking survives reopening the
 * picker. Further tests cover a camera photo across recreation and a failed load. Rows and dialog
 * items are reached by walking the views and matching their text.
 */
package com.e.ncfuadmission.ui.statements;

import static com.e.ncfuadmission.ui.statements.FormTesting.settle;
import static com.e.ncfuadmission.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.e.ncfuadmission.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h2000dp")
public class Step4ApplicationActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        FormTesting.clearForm();
    }

    @Test
    public void specialtiesWithConditionsPhotosAndAdvantageRightAreSavedAndTheHubMarksIt() throws Exception {
        FormHub hub = new FormHub();
        Step4_ApplicationActivity step = open(hub);
        Dialog picker = openPicker(step);
        // Positions 0 and 2 in the picker become the two chosen specialties, saved in that order.
        tick(picker, 0);
        tick(picker, 2);
        picker.findViewById(R.id.specialty_select_button).performClick();
        settle();
        // Conditions are chosen by their displayed names; the saved condition Ids checked below
        // are 1 and 5.
        condition(step, 0, "Особая квота");
        condition(step, 1, "Общий конкурс");
        // The photos section must be visible by the time both conditions are set.
        assertEquals(View.VISIBLE, step.findViewById(R.id.step4_photos).getVisibility());
        step.onActivityResult(2, Activity.RESULT_OK, FormTesting.pickedPhoto(step, "quota.png"));

        step.findViewById(R.id.advantiveRightSwitch).performClick();
        step.findViewById(R.id.advantiveRightDocumentType).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Документ о сиротстве");
        // Request code 4 stores this photo in imagePathArray2, apart from the condition photos in
        // imagePathArray.
        step.onActivityResult(4, Activity.RESULT_OK, FormTesting.pickedPhoto(step, "right.png"));

        step.findViewById(R.id.buttonToStep5).performClick();

        assertTrue(step.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
        SharedPreferences saved = step.getSharedPreferences("PrefStep4", Context.MODE_PRIVATE);
        // "objects" holds the choice as JSON; the anonymous TypeToken keeps the List element type
        // for Gson.
        List<SelectedSpecialty> chosen = new Gson().fromJson(saved.getString("objects", null), new TypeToken<List<SelectedSpecialty>>() {
        }.getType());
        assertEquals(2, chosen.size());
        // The first choice is checked by its specialty Id and the second by its profile Id.
        assertEquals(301, (int) chosen.get(0).specialty.specialty.Id);
        assertEquals(1, (int) chosen.get(0).condition.Id);
        assertEquals(502, (int) chosen.get(1).specialty.profile.Id);
        assertEquals(5, (int) chosen.get(1).condition.Id);
        assertTrue(saved.getBoolean("advantiveRight", false));
        assertEquals(23, saved.getInt("advantiveRightId", 0));
        assertEquals(1, saved.getString("imagePathArray", "").split(",").length);
        assertEquals(1, saved.getString("imagePathArray2", "").split(",").length);
        assertTrue(step.getSharedPreferences("PrefApplication", Context.MODE_PRIVATE).getBoolean("step4_validation", false));

        hub.back(step);
        assertTrue(hub.markedDone(4));
        hub.next(5, Step5_ApplicationActivity.class);
    }

    @Test
    public void atMostFiveSpecialtiesAndAConditionForEachAreRequired() throws Exception {
        Step4_ApplicationActivity step = open();
        Dialog picker = openPicker(step);
        // Six ticks are tried against a limit of five.
        for (int i = 0; i < 6; i++) {
            tick(picker, i);
        }
        // The sixth tick, at index 5, is refused and its box stays unchecked.
        assertFalse(checkBox(picker, 5).isChecked());
        // The counter reads "selected 5 of 5", built from two strings and two numbers joined with
        // spaces.
        assertEquals(step.getString(R.string.selected) + " 5 " + step.getString(R.string.of) + " 5",
                ((TextView) picker.findViewById(R.id.selectedSpecCount)).getText().toString());
        picker.findViewById(R.id.specialty_select_button).performClick();
        settle();
        assertEquals(5, ((ListView) step.findViewById(R.id.step4_selectedSpecialtyList)).getAdapter().getCount());

        step.findViewById(R.id.buttonToStep5).performClick();

        assertFalse(step.isFinishing());
        assertEquals(View.VISIBLE, step.findViewById(R.id.correct_mistakes).getVisibility());
        // With no condition chosen, the first row shows its conditionError.
        assertEquals(View.VISIBLE, row(step, 0).findViewById(R.id.conditionError).getVisibility());
        assertFalse(step.getSharedPreferences("PrefApplication", Context.MODE_PRIVATE).getBoolean("step4_validation", true));
    }

    @Test
    public void aSpecialtyRemovedFromTheChoiceStaysUntickedWhenThePickerOpensAgain() throws Exception {
        Step4_ApplicationActivity step = open();
        Dialog picker = openPicker(step);
        tick(picker, 0);
        picker.findViewById(R.id.specialty_select_button).performClick();
        settle();
        condition(step, 0, "Общий конкурс");
        step.findViewById(R.id.buttonToStep5).performClick();
        assertTrue(step.isFinishing());

        // the applicant comes back to step 4 and swaps the saved specialty for another one
        step = open();
        // The reopened step first shows a dialog, which is closed through its OK text before the
        // picker is used.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), step.getString(R.string.ok));
        picker = openPicker(step);
        // The saved specialty starts ticked.
        assertTrue(checkBox(picker, 0).isChecked());
        tick(picker, 0);
        tick(picker, 3);
        picker.findViewById(R.id.specialty_select_button).performClick();
        settle();

        // Reopening the picker must show the last confirmed choice: 0 unticked and 3 ticked.
        picker = openPicker(step);
        assertFalse(checkBox(picker, 0).isChecked());
        assertTrue(checkBox(picker, 3).isChecked());
    }

    @Test
    public void aPhotoOfTheAdvantageRightTakenWhileTheStepWasRecreatedIsKeptAndLeavesNoCopyInTheGallery() throws Exception {
        ActivityController<Step4_ApplicationActivity> controller = Robolectric.buildActivity(Step4_ApplicationActivity.class).setup();
        // The openCamera2 result arrives under request code 3 and, as the test name says, belongs
        // to the advantage right, so it is stored in imagePathArray2.
        Uri entry = Step1ApplicationActivityTest.photoFromTheCameraAcrossARecreation(controller, step -> step.openCamera2(null));
        Step4_ApplicationActivity step = controller.get();

        step.onActivityResult(3, Activity.RESULT_OK, null);

        assertTrue(new File(step.getSharedPreferences("PrefStep4", Context.MODE_PRIVATE).getString("imagePathArray2", "")).length() > 0);
        Step1ApplicationActivityTest.assertNoGalleryCopy(step, entry);
    }

    @Test
    public void listsThatCannotBeLoadedTakeTheLoadingScreenAwayWithAMessageAndLeaveNothingToPick() {
        StubServer.setDown(true);
        Step4_ApplicationActivity step = open();
        assertEquals(step.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());

        step.findViewById(R.id.add_specialty).performClick();
        // With no lists loaded, the add button opens no dialog at all.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    private static Step4_ApplicationActivity open() {
        return loaded(Robolectric.buildActivity(Step4_ApplicationActivity.class).setup().get());
    }

    private static Step4_ApplicationActivity open(FormHub hub) {
        return loaded(hub.open(4, Step4_ApplicationActivity.class));
    }

    private static Step4_ApplicationActivity loaded(Step4_ApplicationActivity step) {
        waitFor(() -> step.findViewById(R.id.load_layout).getVisibility() == View.INVISIBLE);
        return step;
    }

    private static Dialog openPicker(Activity step) {
        step.findViewById(R.id.add_specialty).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.step4_specialtyList);
        // The wait is for more than six rows to be laid out, so positions 0 to 5 used by the tests
        // can be reached.
        waitFor(() -> list.getChildCount() > 6);
        return picker;
    }

    private static CheckBox checkBox(Dialog picker, int position) {
        ListView list = picker.findViewById(R.id.step4_specialtyList);
        // ListView has children only for the rows on screen, so the position is shifted by the
        // first visible one: position 3 with first visible 0 is child 3.
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.checkBoxSpec);
    }

    private static void tick(Dialog picker, int position) {
        checkBox(picker, position).performClick();
    }

    private static View row(Activity step, int position) {
        ListView list = step.findViewById(R.id.step4_selectedSpecialtyList);
        // Rows appear only after the adapter updates, so the helper waits until the wanted child
        // exists.
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /** Chooses the participation condition of a chosen specialty from its popup list. */
    private static void condition(Activity step, int position, String name) {
        row(step, position).findViewById(R.id.selectedConditionButton).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name);
        // The row is fetched again after the choice, since the list may have rebuilt its child
        // views.
        assertEquals(name, ((TextView) row(step, position).findViewById(R.id.selectedCondition)).getText().toString());
    }

    private static void clickText(View root, String text) {
        View found = findText(root, text);
        // The searched text is the failure message, so a missing entry names what was not found.
        assertNotNull(text, found);
        found.performClick();
        settle();
    }

    private static View findText(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text still matches by its
        // characters.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The search is depth first: the first match in child order wins, and null means that no
        // view in the tree shows the text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
