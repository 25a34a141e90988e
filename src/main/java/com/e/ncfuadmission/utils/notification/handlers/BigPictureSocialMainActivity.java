/*
 * Shows the post that is opened from the big picture notification. It inflates its layout and puts
 * the sample post's content text into the post view.
 */
package com.e.ncfuadmission.utils.notification.handlers;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.notification.MockDatabase;

/**
 * The post that the big picture notification opens.
 */
public class BigPictureSocialMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_picture_social_main);

        // This is the same shared instance that every caller of getBigPictureStyleData receives.
        MockDatabase.BigPictureStyleSocialAppData data = MockDatabase.getBigPictureStyleData();
        ((TextView) findViewById(R.id.big_picture_social_post)).setText(data.getContentText());
    }
}
