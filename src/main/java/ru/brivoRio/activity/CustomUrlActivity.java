/*
 * Loads the page named by the intent's "url" extra into a WebView prepared by WebViewHelper, and
 * shows the "title" extra in the action bar with a back arrow.
 */
package ru.brivoRio.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import base.BaseActivity;
import ru.chop6fri.R;

import utils.WebViewHelper;

/**
 * Shows the page at the extra "url" in a WebView, with the extra "title" in the toolbar.
 */
public class CustomUrlActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_url);

        // The back arrow and title are stored first, because initToolbar only applies what was
        // stored.
        enableBackButton(true);
        setToolbarTitle(getIntent().getStringExtra("title"));
        initToolbar();

        WebView webView = findViewById(R.id.web_view);
        WebViewHelper webViewHelper = new WebViewHelper(webView, this);
        webViewHelper.configure();
        webViewHelper.load(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow enabled above arrives as android.R.id.home; finishing returns to the
        // previous screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
