package com.e.ncfuadmission.ui.statements;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests of form steps 6-9 and the sending: the stand-in's replies, picked photos, step 4's choice. */
final class Form2Testing {
    /** Two specialties as step 4 saves them: profiles 501 and 503, campaigns 1 and 2. */
    static final String STEP4_OBJECTS = "[" + specialty(1, 501, 101) + "," + specialty(2, 503, 102) + "]";

    private Form2Testing() {
    }

    private static String specialty(int campaign, int profile, int speciality) {
        return "{\"specialty\":{\"checked\":true,\"city\":{\"Id\":1000,\"Name\":\"Ставрополь\"},"
                + "\"company\":{\"Id\":" + campaign + ",\"Name\":\"Campaign " + campaign + "\"},"
                + "\"finance\":{\"Id\":1,\"Name\":\"Budget\"},\"educationForm\":{\"Id\":1,\"Name\":\"Full-time\"},"
                + "\"profile\":{\"Id\":" + profile + ",\"Name\":\"Profile " + profile + "\"},\"level\":{\"Id\":1,\"Name\":\"Bachelor\"},"
                + "\"specialty\":{\"Id\":" + speciality + ",\"Name\":\"Speciality " + speciality + "\"}},"
                + "\"condition\":{\"Id\":5,\"Name\":\"General\"}}";
    }

    /** Runs the main looper until the condition holds (at most 10 s of real time, for the stand-in's replies). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in 10 s");
    }

    /** Empties every store of the form, then saves step 4's two specialties. */
    static void clearForm() {
        // spinners choose as on a device (Robolectric's own setSelection reports no selected view to the listener)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Context context = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"PrefApplication", "PrefStep1", "PrefStep2", "PrefStep3", "PrefStep4", "PrefStep5",
                "PrefStep6", "PrefStep7", "PrefStep8", "PrefStep9"}) {
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        }
        prefs("PrefStep4").edit().putString("objects", STEP4_OBJECTS).commit();
    }

    static android.content.SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Lets the main looper run its due tasks and the layout passes of the next 100 ms. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** Chooses the item of that name in a spinner of StandartObjects. */
    static void select(android.widget.Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((StandartObject) spinner.getItemAtPosition(i)).Name.equals(name)) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    /** The picker's result for a small PNG written to the app's files folder. */
    static Intent pickedPhoto(Activity activity, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 136, 229));
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(file));
    }
}
