/*
 * Robolectric tests for the third form step, an education document form with a document type
 * spinner loaded from the stub server, plus number, issuer, issue date, end year and photos. The
 * tests save a complete document through the hub, show and then clear the errors for a missing
 * type, a missing photo and a short year, and keep the type across a rotation. Further tests keep
 * a camera photo across recreation and handle a failed list load. The spinner choice, recreation
 * and error-line helpers come from the step 2 tests; textAfter here reads the line after any view.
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
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
public class Step3ApplicationActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        FormTesting.clearForm();
    }

    @Test
    public void educationDocumentWithPhotoIsSavedAndTheHubMarksIt() throws Exception {
        FormHub hub = new FormHub();
        Step3_ApplicationActivity step = open(hub);
        // Type Id 1 is tapped in the spinner once the list has loaded.
        Step2ApplicationActivityTest.choose(step, R.id.educationDocumentType, 1);
        ((EditText) step.findViewById(R.id.edNumber)).setText("02604000123456");
        ((EditText) step.findViewById(R.id.edWhoIssued)).setText("МБОУ СОШ 1 г. Ставрополя");
        step.findViewById(R.id.edIssuedDateEdit).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2021, Calendar.JUNE, 25);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        FormTesting.settle();
        // Confirming the issue date also fills the end-year field with that date's year, 2021.
        assertEquals("2021", ((EditText) step.findViewById(R.id.edDateEnd)).getText().toString());
        step.onActivityResult(2, Activity.RESULT_OK, FormTesting.pickedPhoto(step, "certificate.png"));

        step.findViewById(R.id.buttonToStep4).performClick();

        assertTrue(step.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
        SharedPreferences saved = step.getSharedPreferences("PrefStep3", Context.MODE_PRIVATE);
        assertEquals(1, saved.getInt("docTypeId", 0));
        assertEquals("02604000123456", saved.getString("number", null));
        // JUNE is month 5, saved zero-padded as 06.
        assertEquals("25.06.2021", saved.getString("issuedDate", null));
        assertEquals("2021", saved.getString("edDateEnd", null));
        // One photo gives one path with no comma.
        assertEquals(1, saved.getString("imagePathArray", "").split(",").length);
        assertTrue(step.getSharedPreferences("PrefApplication", Context.MODE_PRIVATE).getBoolean("step3_validation", false));

        hub.back(step);
        assertTrue(hub.markedDone(3));
        hub.next(4, Step4_ApplicationActivity.class);
    }

    @Test
    public void missingTypePhotoAndFourDigitYearKeepTheStepOpenWithTheirErrors() throws Exception {
        Step3_ApplicationActivity step = open();
        ((EditText) step.findViewById(R.id.edNumber)).setText("123");
        ((EditText) step.findViewById(R.id.edWhoIssued)).setText("Лицей 5");
        ((EditText) step.findViewById(R.id.edIssuedDateEdit)).setText("25.06.2021");
        EditText year = step.findViewById(R.id.edDateEnd);
        // "21" has only two digits, while the end year needs four.
        year.setText("21");

        step.findViewById(R.id.buttonToStep4).performClick();

        assertFalse(step.isFinishing());
        assertEquals(View.VISIBLE, step.findViewById(R.id.correct_mistakes).getVisibility());
        assertEquals(step.getString(R.string.minLength) + " 4", Step2ApplicationActivityTest.errorBelow(year));
        // The spinner and photo errors sit in the view right after them, which is what textAfter
        // reads.
        assertEquals(step.getString(R.string.required), textAfter(step.findViewById(R.id.educationDocumentType)));
        assertEquals(step.getString(R.string.select_photo), textAfter(step.findViewById(R.id.document_photos)));
        assertFalse(step.getSharedPreferences("PrefApplication", Context.MODE_PRIVATE).getBoolean("step3_validation", true));

        // a type and a photo take their errors away, and a four-digit year lets the step pass
        Step2ApplicationActivityTest.choose(step, R.id.educationDocumentType, 2);
        // Choosing a type removes its error line at once, without another press of the button.
        assertEquals(null, textAfter(step.findViewById(R.id.educationDocumentType)));
        step.onActivityResult(2, Activity.RESULT_OK, FormTesting.pickedPhoto(step, "diploma.png"));
        // A picked photo likewise removes the photo error line at once.
        assertEquals(null, textAfter(step.findViewById(R.id.document_photos)));
        year.setText("2021");
        step.findViewById(R.id.buttonToStep4).performClick();
        assertTrue(step.isFinishing());
    }

    @Test
    public void aChoiceRestoredAfterARotationWhoseListArrivesBeforeTheFirstFrameIsShown() {
        ActivityController<Step3_ApplicationActivity> before = Robolectric.buildActivity(Step3_ApplicationActivity.class).setup();
        loaded(before.get());
        Step2ApplicationActivityTest.choose(before.get(), R.id.educationDocumentType, 2);

        Step3_ApplicationActivity step = Step2ApplicationActivityTest.recreatedWithItsListsBeforeItsFirstFrame(before);

        Spinner type = step.findViewById(R.id.educationDocumentType);
        // The restored Id is 2, so the spinner did not fall back to its first entry.
        assertEquals(2, (int) ((StandartObject) type.getSelectedItem()).Id);
        assertNotNull(type.getSelectedView());
    }

    @Test
    public void aPhotoTakenWhileTheStepWasRecreatedIsKeptAndLeavesNoCopyInTheGallery() throws Exception {
        ActivityController<Step3_ApplicationActivity> controller = Robolectric.buildActivity(Step3_ApplicationActivity.class).setup();
        loaded(controller.get());
        Uri entry = Step1ApplicationActivityTest.photoFromTheCameraAcrossARecreation(controller, step -> step.openCamera(null));
        // the recreated step's lists load onto its restored spinners
        Step3_ApplicationActivity step = loaded(controller.get());

        step.onActivityResult(1, Activity.RESULT_OK, null);

        // The camera photo is the only path in imagePathArray, so the whole value names one file
        // with content.
        assertTrue(new File(step.getSharedPreferences("PrefStep3", Context.MODE_PRIVATE).getString("imagePathArray", "")).length() > 0);
        Step1ApplicationActivityTest.assertNoGalleryCopy(step, entry);
    }

    @Test
    public void aListThatCannotBeLoadedTakesTheLoadingScreenAwayWithAMessage() {
        StubServer.setDown(true);
        Step3_ApplicationActivity step = open();
        assertEquals(step.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
    }

    private static Step3_ApplicationActivity open() {
        return loaded(Robolectric.buildActivity(Step3_ApplicationActivity.class).setup().get());
    }

    private static Step3_ApplicationActivity open(FormHub hub) {
        return loaded(hub.open(3, Step3_ApplicationActivity.class));
    }

    private static Step3_ApplicationActivity loaded(Step3_ApplicationActivity step) {
        // This wait also returns after a failed load, because the loading layout is hidden then
        // too.
        waitFor(() -> step.findViewById(R.id.load_layout).getVisibility() == View.INVISIBLE);
        return step;
    }

    /** The text of the view right after this one in its parent, when that is an error line. */
    static String textAfter(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        // getChildAt gives null past the last child, and any view that is not a TextView also
        // yields null, which the tests read as no error.
        View next = parent.getChildAt(parent.indexOfChild(view) + 1);
        return next instanceof TextView ? ((TextView) next).getText().toString() : null;
    }
}
