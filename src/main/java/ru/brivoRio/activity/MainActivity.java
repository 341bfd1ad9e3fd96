/*
 * Runs the home screen: a single-column list of content entries read from a bundled JSON asset, a
 * search button, a notification button with a count badge, and a banner ad. onCreate builds the
 * empty contents list, hands it to the adapter, fills it from the asset, then attaches click
 * listeners. Tapping an entry passes that entry to ItemListActivity. While the screen is resumed,
 * a local broadcast receiver for "new_notification" refreshes the badge from NotificationStore,
 * and back press shows an exit message instead of closing.
 */
package ru.brivoRio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yandex.mobile.ads.banner.BannerAdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.ContentsAdapter;
import base.BaseActivity;
import ru.brivoRio.models.content.Contents;
import ru.chop6fri.R;

import storage.NotificationStore;
import model.NotificationItem;
import utils.AdManager;
import utils.AppMessages;
import utils.AppThemeHelper;
import utils.Navigator;

public class MainActivity extends BaseActivity {
    private Activity activity;
    private Context appContext;
    private ImageButton searchButton;
    private RelativeLayout notificationView;
    /**
     * The adapter is built on this list and openContent indexes it with adapter positions, so
     * entries must be added to this same list in display order.
     */
    private ArrayList<Contents> contents;
    private ContentsAdapter adapter = null;

    private void initFields() {
        activity = this;
        appContext = this.getApplicationContext();
        contents = new ArrayList<>();
    }

    private void initViews() {
        setContentView(R.layout.activity_main);

        notificationView = findViewById(R.id.notificationView);
        searchButton = findViewById(R.id.imgBtnSearch);
        RecyclerView recyclerView = findViewById(R.id.rvContent);
        // Span count 1 with vertical orientation and no reversal lays the grid out as one column,
        // top to bottom.
        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new ContentsAdapter(appContext, activity, contents);
        recyclerView.setAdapter(adapter);

        enableBackButton(false);
        // Открыта домашняя страница
        initToolbar();
        initLoader();
    }

    private void setupListeners() {
        notificationView.setOnClickListener(this::openNotifications);

        searchButton.setOnClickListener(this::openSearch);

        adapter.setListener(this::openContent);
    }

    private void openNotifications(View v) {
        Navigator.getInstance().openActivity(activity, NotificationListActivity.class, false);
    }
    private void openSearch(View view) {
        Navigator.getInstance().openActivity(activity, SearchActivity.class, false);
    }

    /**
     * pos comes from the adapter, so it indexes contents directly; a position outside the list
     * makes get throw IndexOutOfBoundsException.
     */
    private void openContent(int pos, View view) {
        Contents item = contents.get(pos);
        Navigator.getInstance().openWithData(activity, ItemListActivity.class, item, false);
    }

    private void loadContentAndAds() {
        // The loader is shown before the synchronous read, and parseContents hides it on every
        // path, including a failed or empty read.
        showLoader();
        loadContentsFromAssets();

        // Загружаем баннер
        BannerAdView adView = findViewById(R.id.adsView);
        // The banner is requested only after the contents have been read and parsed on this
        // thread.
        AdManager.getInstance(appContext).loadBanner(adView);
    }

    /**
     * Reads the whole asset into one string, line by line. readLine drops line breaks, so lines
     * are joined with no separator, which JSON tolerates between tokens.
     */
    private void loadContentsFromAssets() {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(
                    getAssets().open("json/content/contents.json")));
            String data;
            while ((data = reader.readLine()) != null) {
                builder.append(data);
            }
        } catch (IOException e) {
            // On a read error the builder keeps whatever was read so far, possibly nothing, and
            // parsing still runs on it.
            e.printStackTrace();
        } finally {
            try {
                // When open fails, reader is still null, so close throws NullPointerException, and
                // the broad catch below absorbs it.
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        parseContents(builder.toString());
    }

    /**
     * A JSONException on any item or missing key stops the loop, and items added before it stay in
     * the list. hideLoader and the refresh still run, so an empty or bad file ends with an empty
     * list and no loading view.
     */
    private void parseContents(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray contentArray = jsonObject.getJSONArray("items");
            for (int i = 0; i < contentArray.length(); i++) {
                JSONObject item = contentArray.getJSONObject(i);
                String acronym = item.getString("acronym");
                String sub_title = item.getString("sub_title");
                String chapter_title = item.getString("chapter_title");
                ArrayList<String> paragraphList = new ArrayList<>();

                JSONArray paragraphArray = item.getJSONArray("content");
                for (int j = 0; j < paragraphArray.length(); j++) {
                    // Each entry is turned into text with toString, so a number such as 3 becomes
                    // "3" and a nested object becomes its JSON text.
                    paragraphList.add(paragraphArray.get(j).toString());
                }
                contents.add(new Contents(acronym, sub_title, chapter_title, paragraphList));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hideLoader();
        adapter.notifyDataSetChanged();
    }

    // Вызывается при получении широковещательного сообщения о новом уведомлении
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotificationBadge();
        }
    };

    /**
     * Hides the badge first and shows it only when the store returns a non-null, non-empty list,
     * with the list size as its text; for example, three stored items show "3". INVISIBLE keeps
     * the badge's layout space while it is hidden. A new NotificationStore is made on each call.
     */
    public void updateNotificationBadge() {
        final NotificationStore store = new NotificationStore(appContext);
        TextView badgeTextView = findViewById(R.id.notificationCount);
        ArrayList<NotificationItem> filteredList;

        badgeTextView.setVisibility(View.INVISIBLE);
        filteredList = store.getNotifications();
        if (filteredList != null && !filteredList.isEmpty()) {
            int unreadCount = filteredList.size();
            badgeTextView.setVisibility(View.VISIBLE);
            badgeTextView.setText(String.valueOf(unreadCount));
        }
    }

    /**
     * Does not call super, so back never closes this screen by itself; the exit message takes
     * over.
     */
    @Override
    public void onBackPressed() {
        AppMessages.showExitMessage(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppThemeHelper.applyTheme(this, getSupportFragmentManager());

        // Order matters. Fields come before views because the adapter is built from contents and
        // activity. Views come before loading because parsing calls hideLoader and
        // notifyDataSetChanged. Listeners come last because they attach to the adapter.
        initFields();
        initViews();
        loadContentAndAds();
        setupListeners();
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume, so the receiver is registered only while the
        // screen is in the foreground and each registration is removed.
        super.onPause();
        // Удаляем слушатель уведомлений
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Добавляем слушатель уведомлений
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("new_notification"));
        // Broadcasts sent while paused were not received, so the badge is recomputed from the
        // store on every resume.
        updateNotificationBadge();

        AdManager.getInstance(appContext).onResume(activity);
    }
}
