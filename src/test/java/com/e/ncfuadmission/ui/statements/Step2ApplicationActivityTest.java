/*
 * Robolectric tests for the second form step, an identity document form whose citizenship and
 * document type spinners are filled from the stub server behind a loading layout. Each test waits
 * for that layout to turn invisible before using the spinners. The layout also turns invisible
 * when the lists fail to load, which one test checks through the toast shown. The other tests
 * cover saving through the hub, document rules that change with the chosen Ids, keeping selections
 * across a rotation, and keeping a camera photo across recreation. The spinner choice, recreation
 * and error-line helpers here are reused by the step 3 tests.
 */
package com.e.ncfuadmission.ui.statements;

import static com.e.ncfuadmission.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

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
import java.util.Calendar;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Step2ApplicationActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        FormTesting.clearForm();
    }

    @Test
    public void identityDocumentWithPhotosIsSavedAndTheHubMarksIt() throws Exception {
        FormHub hub = new FormHub();
        // open(hub) also waits for loading, because choose needs spinners that already have
        // entries.
        Step2_ApplicationActivity step = open(hub);
        choose(step, R.id.citizenship, 112);
        choose(step, R.id.documentType, 3);
        ((EditText) step.findViewById(R.id.pasportNumber)).setText("AB 778812");
        ((EditText) step.findViewById(R.id.pasportWhoIssued)).setText("МВД Республики Беларусь");
        pickDate(step);
        Intent picked = FormTesting.pickedPhoto(step, "page1.png");
        // The data holds page1 and the ClipData holds page1 and page2, as a multi-select pick
        // returns them; the two saved paths below show that page1 is stored only once.
        picked.setClipData(ClipData.newRawUri("pages", picked.getData()));
        picked.getClipData().addItem(new ClipData.Item(FormTesting.pickedPhoto(step, "page2.png").getData()));
        step.onActivityResult(2, Activity.RESULT_OK, picked);

        step.findViewById(R.id.buttonToStep3).performClick();

        assertTrue(step.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
        SharedPreferences saved = step.getSharedPreferences("PrefStep2", Context.MODE_PRIVATE);
        assertEquals(112, saved.getInt("citizenshipId", 0));
        assertEquals(3, saved.getInt("docTypeId", 0));
        assertEquals("AB 778812", saved.getString("number", null));
        assertEquals("10.02.2020", saved.getString("issuedDate", null));
        // imagePathArray is a single comma-joined string, so two photos split into two parts.
        assertEquals(2, saved.getString("imagePathArray", "").split(",").length);
        assertTrue(step.getSharedPreferences("PrefApplication", Context.MODE_PRIVATE).getBoolean("step2_validation", false));

        hub.back(step);
        assertTrue(hub.markedDone(2));
        hub.next(3, Step3_ApplicationActivity.class);
    }

    @Test
    public void russianPassportNeedsNumericSeriesAndDepartmentCodeAndRussianCitizensNeedSnils() throws Exception {
        Step2_ApplicationActivity step = open();
        // With these two Ids, the step switches the series field to numeric input and requires a
        // department code and a SNILS, as the assertions below show.
        choose(step, R.id.citizenship, 947557);
        choose(step, R.id.documentType, 11);
        EditText series = step.findViewById(R.id.pasportSeries);
        EditText department = step.findViewById(R.id.departmentCode);
        EditText snils = step.findViewById(R.id.snils);
        assertEquals(InputType.TYPE_CLASS_NUMBER, series.getInputType());
        // Only two digits are given, so the length check fails.
        series.setText("07");
        ((EditText) step.findViewById(R.id.pasportNumber)).setText("123456");
        ((EditText) step.findViewById(R.id.pasportWhoIssued)).setText("ГУ МВД по Ставропольскому краю");
        pickDate(step);
        step.onActivityResult(2, Activity.RESULT_OK, FormTesting.pickedPhoto(step, "passport.png"));

        step.findViewById(R.id.buttonToStep3).performClick();
        assertFalse(step.isFinishing());
        assertEquals(View.VISIBLE, step.findViewById(R.id.correct_mistakes).getVisibility());
        // The message is the minLength string followed by " 4", the series length the step
        // requires.
        assertEquals(step.getString(R.string.minLength) + " 4", errorBelow(series));
        assertEquals(step.getString(R.string.required), errorBelow(department));
        assertEquals(step.getString(R.string.required), errorBelow(snils));
        assertFalse(step.getSharedPreferences("PrefApplication", Context.MODE_PRIVATE).getBoolean("step2_validation", true));

        // The series and department are now valid but SNILS is still empty, so the step must stay
        // open; each missing field blocks it on its own.
        series.setText("0712");
        department.setText("260001");
        step.findViewById(R.id.buttonToStep3).performClick();
        assertFalse(step.isFinishing());

        // An 11-digit SNILS is the last missing value, after which the step finishes and writes
        // its flag as true.
        snils.setText("12345678901");
        step.findViewById(R.id.buttonToStep3).performClick();
        assertTrue(step.isFinishing());
        assertTrue(step.getSharedPreferences("PrefApplication", Context.MODE_PRIVATE).getBoolean("step2_validation", false));
    }

    @Test
    public void choicesRestoredAfterARotationWhoseListsArriveBeforeTheFirstFrameAreShown() {
        ActivityController<Step2_ApplicationActivity> before = Robolectric.buildActivity(Step2_ApplicationActivity.class).setup();
        // Choices are made only after loading, so the spinners have entries to pick from.
        loaded(before.get());
        choose(before.get(), R.id.citizenship, 112);
        choose(before.get(), R.id.documentType, 3);

        Step2_ApplicationActivity step = recreatedWithItsListsBeforeItsFirstFrame(before);

        Spinner documentType = step.findViewById(R.id.documentType);
        // The saved Id 3 is selected again in the recreated spinner.
        assertEquals(3, (int) ((StandartObject) documentType.getSelectedItem()).Id);
        // A non-null selected view means the spinner actually laid out the restored choice, not
        // just holds it in its adapter.
        assertNotNull(documentType.getSelectedView());
        assertNotNull(((Spinner) step.findViewById(R.id.citizenship)).getSelectedView());
    }

    @Test
    public void aPhotoTakenWhileTheStepWasRecreatedIsKeptAndLeavesNoCopyInTheGallery() throws Exception {
        ActivityController<Step2_ApplicationActivity> controller = Robolectric.buildActivity(Step2_ApplicationActivity.class).setup();
        loaded(controller.get());
        Uri entry = Step1ApplicationActivityTest.photoFromTheCameraAcrossARecreation(controller, step -> step.openCamera(null));
        // the recreated step's lists load onto its restored spinners
        Step2_ApplicationActivity step = loaded(controller.get());

        step.onActivityResult(1, Activity.RESULT_OK, null);

        assertTrue(new File(step.getSharedPreferences("PrefStep2", Context.MODE_PRIVATE).getString("imagePathArray", "")).length() > 0);
        Step1ApplicationActivityTest.assertNoGalleryCopy(step, entry);
    }

    @Test
    public void listsThatCannotBeLoadedTakeTheLoadingScreenAwayWithAMessage() {
        // The stub server is set down, so the list requests fail.
        StubServer.setDown(true);
        Step2_ApplicationActivity step = open();
        // open still returns, because a failed load also hides the loading layout; the toast
        // carries the load_failed text.
        assertEquals(step.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
    }

    private static Step2_ApplicationActivity open() {
        return loaded(Robolectric.buildActivity(Step2_ApplicationActivity.class).setup().get());
    }

    private static Step2_ApplicationActivity open(FormHub hub) {
        return loaded(hub.open(2, Step2_ApplicationActivity.class));
    }

    private static Step2_ApplicationActivity loaded(Step2_ApplicationActivity step) {
        // waitFor polls until load_layout is invisible, which marks the lists as handled.
        waitFor(() -> step.findViewById(R.id.load_layout).getVisibility() == View.INVISIBLE);
        return step;
    }

    /**
     * Recreates the step as the system does after a rotation, with the new lists arriving before the new screen's
     * first frame.
     */
    static <T extends Activity> T recreatedWithItsListsBeforeItsFirstFrame(ActivityController<T> before) {
        Bundle state = new Bundle();
        // State is saved, then the old instance is paused, stopped and destroyed, in the system's
        // order, before the new one exists.
        before.saveInstanceState(state).pause().stop().destroy();
        // The cast is unchecked; the class comes from the running instance, so it matches T.
        ActivityController<T> after = Robolectric.buildActivity((Class<T>) before.get().getClass()).create(state);
        // The wait comes after create only, so the lists reach the new instance before start,
        // before restoreInstanceState and before its first frame.
        waitFor(() -> after.get().findViewById(R.id.load_layout).getVisibility() == View.INVISIBLE);
        // The remaining lifecycle calls then run in system order, so the saved view state is
        // restored onto spinners that already hold their lists.
        after.start().restoreInstanceState(state).postCreate(state).resume().visible();
        FormTesting.settle();
        return after.get();
    }

    /** Picks the entry with this Id, as a user taps it in the spinner's list. */
    static void choose(Activity step, int spinnerId, int id) {
        choose((Spinner) step.findViewById(spinnerId), id);
    }

    static void choose(Spinner spinner, int id) {
        // A selected view exists only once the adapter has entries and the spinner has been laid
        // out, so this wait also covers the list loading.
        waitFor(() -> spinner.getSelectedView() != null);
        // Entries are matched by Id, not by position, because the order comes from the server's
        // list.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((StandartObject) spinner.getItemAtPosition(i)).Id == id) {
                spinner.setSelection(i);
                FormTesting.settle();
                return;
            }
        }
        // An Id that is not in the list fails the test instead of leaving the previous choice in
        // place.
        throw new AssertionError("no entry " + id);
    }

    private static void pickDate(Activity step) {
        step.findViewById(R.id.issuedDateEdit).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is saved as "10.02.2020": FEBRUARY is month 1, stored as 02.
        picker.updateDate(2020, Calendar.FEBRUARY, 10);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        FormTesting.settle();
    }

    /** The text of the error line the validator put right below the field, or null. */
    static String errorBelow(EditText field) {
        LinearLayout parent = (LinearLayout) field.getParent();
        // getChildAt returns null past the last child, so a field with nothing after it also
        // yields null; the parent must be a LinearLayout or the cast fails.
        View next = parent.getChildAt(parent.indexOfChild(field) + 1);
        return next instanceof TextView ? ((TextView) next).getText().toString() : null;
    }
}
