/*
 * Exercises the ninth step, which holds seven consent boxes, links that open rule documents, the
 * applicant photo taken from the gallery or the camera, and the final button. The tests check what
 * reaches "PrefStep9" and the step9_validation flag in "PrefApplication". Photo results are
 * delivered by calling onActivityResult directly, with request code 2 for a picked image and 1 for
 * a camera shot.
 */
package com.e.ncfuadmission.ui.statements;

import static com.e.ncfuadmission.ui.statements.Form2Testing.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import com.e.ncfuadmission.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Step9ApplicationActivityTest {
    /**
     * These are the seven consents the step requires; all of them ticked plus a photo is what lets
     * the step finish.
     */
    private static final int[] CONSENTS = {R.id.licenseCopyCheckBox, R.id.certificateCopyCheckBox,
            R.id.specialRightsInformationCheckBox, R.id.deadlinesCheckBox, R.id.admissionRulesCheckBox,
            R.id.personalDataCheckBox, R.id.informationReliableCheckBox};

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Form2Testing.clearForm();
    }

    @Test
    public void consentsAndApplicantPhotoAreSaved() throws Exception {
        Step9_ApplicationActivity step = Robolectric.buildActivity(Step9_ApplicationActivity.class).setup().get();
        // The licence link opens its document as a PDF through an ACTION_VIEW intent.
        step.findViewById(R.id.licenseCopyLink).performClick();
        Intent document = shadowOf(step).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, document.getAction());
        assertTrue(document.getDataString().endsWith(".pdf"));
        // Two of the consent clicks also start a document viewer, checked below by file name; a
        // third poll returning null shows that no other click starts one.
        for (int id : CONSENTS) {
            step.findViewById(id).performClick();
        }
        assertTrue(shadowOf(step).getNextStartedActivity().getDataString().endsWith("daty_priema.pdf"));
        assertTrue(shadowOf(step).getNextStartedActivity().getDataString().endsWith("osobyh-prav-2021.pdf"));
        assertNull(shadowOf(step).getNextStartedActivity());
        // Request code 2 delivers a picked image, and once a photo is set the photo button layout
        // turns INVISIBLE.
        step.onActivityResult(2, Activity.RESULT_OK, FormTesting.pickedPhoto(step, "applicant.png"));
        assertEquals(View.INVISIBLE, step.findViewById(R.id.photoButtonLayout).getVisibility());

        step.findViewById(R.id.buttonToFinalStep).performClick();

        assertTrue(step.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
        SharedPreferences saved = prefs("PrefStep9");
        assertTrue(saved.getBoolean("personalDataCheckBox", false));
        assertTrue(saved.getBoolean("informationReliableCheckBox", false));
        // The photo is written to a non-empty file whose path is saved as imagePath.
        assertTrue(new File(saved.getString("imagePath", "")).length() > 0);
        // the applicant's photo is not copied into the public gallery
        assertTrue(shadowOf(step.getContentResolver()).getInsertStatements().isEmpty());
        assertTrue(prefs("PrefApplication").getBoolean("step9_validation", false));
    }

    @Test
    public void aPhotoTakenWhileTheStepWasRecreatedIsKeptOnlyInItsFile() {
        Form2Testing.allowCamera();
        ActivityController<Step9_ApplicationActivity> controller = Robolectric.buildActivity(Step9_ApplicationActivity.class).setup();
        // openCamera records an output Uri before the activity is recreated. The recreated
        // instance receives the result with null data, so it must still know where the camera
        // wrote.
        controller.get().openCamera(null);
        Uri output = Form2Testing.cameraOutput(controller.get());
        Step9_ApplicationActivity step = controller.recreate().get();
        Form2Testing.photoTaken(step, output);

        // Request code 1 with a null intent means that the image has to be read from the output
        // Uri kept across recreation.
        step.onActivityResult(1, Activity.RESULT_OK, null);

        assertEquals(View.INVISIBLE, step.findViewById(R.id.photoButtonLayout).getVisibility());
        assertTrue(new File(prefs("PrefStep9").getString("imagePath", "")).length() > 0);
        // the camera's entry in the public gallery is gone once read
        assertEquals(Collections.singletonList(output), shadowOf(step.getContentResolver()).getDeletedUris());
    }

    @Test
    public void aMissingConsentOrPhotoKeepsTheStepOpen() throws Exception {
        Step9_ApplicationActivity step = Robolectric.buildActivity(Step9_ApplicationActivity.class).setup().get();
        for (int id : CONSENTS) {
            step.findViewById(id).performClick();
        }
        // All consents are ticked but no photo is set. The step stays open, the general error
        // stays GONE and only correct_mistakes is shown.
        step.findViewById(R.id.buttonToFinalStep).performClick();
        assertFalse(step.isFinishing());
        assertEquals(View.GONE, step.findViewById(R.id.error).getVisibility());
        assertEquals(View.VISIBLE, step.findViewById(R.id.correct_mistakes).getVisibility());

        step.onActivityResult(2, Activity.RESULT_OK, FormTesting.pickedPhoto(step, "applicant.png"));
        ((CheckBox) step.findViewById(R.id.deadlinesCheckBox)).setChecked(false);
        step.findViewById(R.id.buttonToFinalStep).performClick();

        assertFalse(step.isFinishing());
        assertEquals(View.VISIBLE, step.findViewById(R.id.error).getVisibility());
        // The default is true, so this passes only if false was actually written.
        assertFalse(prefs("PrefApplication").getBoolean("step9_validation", true));
    }
}
