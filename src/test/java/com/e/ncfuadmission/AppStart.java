package com.e.ncfuadmission;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Starts the app as a device does. Robolectric installs no content provider of the manifest, so this runs the
 * manifest's WorkManager initializer first, then creates MainActivity.
 */
public final class AppStart {
    private AppStart() {
    }

    /**
     * Each call drops WorkManager's last instance and builds a new MainActivity. A second call in
     * one test therefore starts the app again over the same application. The controller is
     * returned after setup().
     */
    public static ActivityController<MainActivity> mainActivity() throws Exception {
        // WorkManager keeps its instance in statics, which outlive each test's application: forget the last one.
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            // These are static fields, so the receiver is null. Without the reset, initializing
            // again finds an earlier test's instance, and WorkManager refuses a second
            // initialization.
            field.set(null, null);
        }
        // The initializer is registered under the authority the manifest gives it.
        Robolectric.setupContentProvider(WorkManagerInitializer.class, "com.e.ncfuadmission.workmanager-init");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }
}
