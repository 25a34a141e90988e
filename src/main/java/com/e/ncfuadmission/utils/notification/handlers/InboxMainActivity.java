/*
 * Shows the inbox layout and cancels notification 888 on creation, the same id the reply service
 * posts under, so opening this screen clears that notification.
 */
package com.e.ncfuadmission.utils.notification.handlers;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;

import com.e.ncfuadmission.R;

public class InboxMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox_main);

        NotificationManager manager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(888);
    }
}
