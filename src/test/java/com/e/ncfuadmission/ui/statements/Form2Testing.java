package com.e.ncfuadmission.ui.statements;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Shared steps of the tests of form steps 6-9 and the sending (beside FormTesting): step 4's choice, the stores, spinners. */
final class Form2Testing {
    /** Two specialties as step 4 saves them: profiles 501 and 503, campaigns 1 and 2. */
    static final String STEP4_OBJECTS = "[" + specialty(1, 501, 101) + "," + specialty(2, 503, 102) + "]";

    private Form2Testing() {
    }

    /**
     * The three arguments fill the Ids and names of company, profile and specialty; everything
     * else is the same in both entries. For example, specialty(1, 501, 101) gives company Id 1,
     * profile Id 501 and specialty Id 101.
     */
    private static String specialty(int campaign, int profile, int speciality) {
        return "{\"specialty\":{\"checked\":true,\"city\":{\"Id\":1000,\"Name\":\"Ставрополь\"},"
                + "\"company\":{\"Id\":" + campaign + ",\"Name\":\"Campaign " + campaign + "\"},"
                + "\"finance\":{\"Id\":1,\"Name\":\"Budget\"},\"educationForm\":{\"Id\":1,\"Name\":\"Full-time\"},"
                + "\"profile\":{\"Id\":" + profile + ",\"Name\":\"Profile " + profile + "\"},\"level\":{\"Id\":1,\"Name\":\"Bachelor\"},"
                + "\"specialty\":{\"Id\":" + speciality + ",\"Name\":\"Speciality " + speciality + "\"}},"
                + "\"condition\":{\"Id\":5,\"Name\":\"General\"}}";
    }

    /** Empties every store of the form, then saves step 4's two specialties. */
    static void clearForm() {
        // This also clears PrefStep4, so it must run before step 4's choice is written below. The
        // other order would wipe that choice.
        FormTesting.clearForm();
        for (String name : new String[]{"PrefStep6", "PrefStep7", "PrefStep8", "PrefStep9"}) {
            // commit writes at once, so the stores are empty before the test starts a step that
            // reads them.
            prefs(name).edit().clear().commit();
        }
        prefs("PrefStep4").edit().putString("objects", STEP4_OBJECTS).commit();
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Chooses the item of that name in a spinner of StandartObjects. */
    static void select(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Every item must be a StandartObject or the cast throws. Names must match exactly.
            if (((StandartObject) spinner.getItemAtPosition(i)).Name.equals(name)) {
                spinner.setSelection(i);
                // Lets the selection's posted callback and layout run before the caller goes on.
                FormTesting.settle();
                return;
            }
        }
        // A missing name fails the test instead of leaving the earlier selection in place.
        throw new AssertionError("no " + name);
    }

    /** Lets the steps open the camera (its permissions granted). */
    static void allowCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The entry the camera the step opened last is to write its photo into. */
    static Uri cameraOutput(Activity step) {
        // This takes the started intent off the queue, so a second call reads the next one.
        return shadowOf(step).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    /** The camera app writes a small photo into that entry, which the step then reads through its resolver. */
    static void photoTaken(Activity step, Uri output) {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // The supplier builds a new stream on each open, so the step can read the photo more than
        // once.
        shadowOf(step.getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(bytes.toByteArray()));
    }
}
