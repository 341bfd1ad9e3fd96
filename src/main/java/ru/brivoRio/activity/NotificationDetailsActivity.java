/*
 * Shows one notification's title and message, taken from intent extras, with a read button that
 * opens its URL in CustomUrlActivity, and a banner ad. onCreate reads the extras before building
 * views, because showContent and the button state depend on them. Both back press and the toolbar
 * home button go through finishToMain, which, when the screen was opened from a push, starts a
 * fresh MainActivity task before finishing, so the user lands on the home screen.
 */
package ru.brivoRio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yandex.mobile.ads.banner.BannerAdView;

import base.BaseActivity;
import ru.chop6fri.R;

import utils.AdManager;
import utils.Navigator;

public class NotificationDetailsActivity extends BaseActivity {
    private Context appContext;
    private Activity activity;
    private TextView titleView, messageView;
    private Button readButton;
    private String title, message, url;
    private boolean fromPush = false;

    private void finishToMain() {
        // Если переход из пуш-сообщения, возвращаемся на главную Activity
        if (fromPush) {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK clears the existing task and starts MainActivity as its new
            // root.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    private void showContent() {
        titleView.setText(title);
        messageView.setText(message);
        // The button is enabled only for a non-null, non-empty url; an empty string disables it
        // just like a missing key.
        readButton.setEnabled(url != null && !url.isEmpty());

        BannerAdView adView = findViewById(R.id.adsView);
        AdManager.getInstance(appContext).loadBanner(adView);
    }

    private void setupListeners() {
        readButton.setOnClickListener(this::openUrl);
    }

    private void readIntentExtras() {
        // getExtras returns null when the intent carries no extras, and the calls below then
        // throw, so every caller must supply a bundle. Missing keys give null strings, and
        // from_push defaults to false.
        Bundle notificationDataBundle = getIntent().getExtras();
        title = notificationDataBundle.getString("title");
        message = notificationDataBundle.getString("message");
        url = notificationDataBundle.getString("url");
        fromPush =  notificationDataBundle.getBoolean("from_push", false);
    }

    private void initViews() {
        setContentView(R.layout.activity_notification_details);

        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        readButton = findViewById(R.id.btn_read);

        enableBackButton(true);
        setToolbarTitle(getString(R.string.notifications));
        initToolbar();
    }

    private void openUrl(View v) {
        // The notification title is passed on as the title of the URL screen.
        Navigator.getInstance().openWithTitleAndUrl(activity, CustomUrlActivity.class, title, url, false);
    }

    @Override
    public void onBackPressed() {
        finishToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        appContext = this.getApplicationContext();

        readIntentExtras();
        initViews();
        showContent();
        setupListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finishToMain();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
