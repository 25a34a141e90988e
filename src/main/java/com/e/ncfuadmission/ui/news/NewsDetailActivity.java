package com.e.ncfuadmission.ui.news;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The all-news screen: hosts NewsListDetail, whose layout holds the list and its progress bar.
 */
public class NewsDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation. After a restore the framework re-adds the saved fragment, and
        // replacing again would build a second one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new NewsListDetail())
                    .commit();
        }
    }
}
