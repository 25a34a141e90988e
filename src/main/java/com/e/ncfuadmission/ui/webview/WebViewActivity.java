package com.e.ncfuadmission.ui.webview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.e.ncfuadmission.R;

/**
 * Opens the page in extra "url" with the session cookie of extra "cookie" ("name=value; name2=value2"), under the
 * title of extra "title", and once the page has loaded runs extra "script" (a "javascript:" URL) in it.
 */
public class WebViewActivity extends AppCompatActivity {

    /**
     * Kept for the life of this activity, so later page loads such as redirects or link clicks do
     * not run the script again.
     */
    private boolean scriptRun;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String url = getIntent().getStringExtra("url");
        String cookie = getIntent().getStringExtra("cookie");
        String script = getIntent().getStringExtra("script");
        setTitle(getIntent().getStringExtra("title"));

        // Cookies are set for url before loadUrl, so the first request already carries the
        // session.
        if (cookie != null) {
            // For example, "a=1; b=2;" gives "a=1" and "b=2"; the empty piece after the last ";"
            // is skipped.
            for (String pair : cookie.split(";")) {
                if (!pair.trim().isEmpty()) CookieManager.getInstance().setCookie(url, pair.trim());
            }
        }

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loadedUrl) {
                // The script runs once, on the first page loaded.
                if (script != null && !scriptRun) {
                    scriptRun = true;
                    view.loadUrl(script);
                }
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen; it does not step back through the WebView's history.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
