package com.e.ncfuadmission.ui.notifications;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.e.ncfuadmission.R;

/**
 * Opened from NotificationService's notification; shows the file name it carries in "filename".
 */
public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the view is looked up. A missing "filename" extra shows as
        // empty text.
        setContentView(R.layout.activity_notification);

        ((TextView) findViewById(R.id.notification_filename)).setText(getIntent().getStringExtra("filename"));
    }
}
