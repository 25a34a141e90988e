package com.e.ncfuadmission.ui.statements;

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
import java.time.Duration;

/** Shared steps of the application form tests: waiting for the stand-in, photos given through the picker. */
final class FormTesting {
    private FormTesting() {
    }


    /** Lets the screen run its pending frames (layout) and posted work for a moment. */
    static void settle() {
        // Advances the main looper's clock by 300 ms and runs everything due in that time,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Clears the form's stores. */
    static void clearForm() {
        Context context = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"PrefApplication", "PrefStep1", "PrefStep2", "PrefStep3", "PrefStep4", "PrefStep5"}) {
            // commit writes at once, so no earlier value is left when the next activity starts.
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    /** The picker's result for a small PNG written to the app's files folder. */
    static Intent pickedPhoto(Activity activity, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 136, 229));
        // A second call with the same name overwrites the file.
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only the data Uri is set, as a picker's result carries it.
        return new Intent().setData(Uri.fromFile(file));
    }

}
