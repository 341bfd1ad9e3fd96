/*
 * Lists every notification from NotificationStore, opens one in NotificationDetailsActivity after
 * marking it read, and deletes all after a confirmation dialog. The notifications list is shared
 * with the adapter and refilled in place by refreshList, which reloads from the store, shows the
 * empty view when nothing is stored, and toggles the delete-all menu item. refreshList runs from
 * onCreateOptionsMenu, from onResume once the adapter exists, and after a confirmed delete. The
 * store is created on the first refresh.
 */
package ru.brivoRio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yandex.mobile.ads.banner.BannerAdView;

import java.util.ArrayList;

import app.adapter.NotificationAdapter;
import base.BaseActivity;
import ru.chop6fri.R;

import storage.NotificationStore;
import model.NotificationItem;
import utils.AdManager;
import utils.ConfirmDialogFragment;

public class NotificationListActivity extends BaseActivity {
    private Context appContext;
    private Activity activity;
    private ArrayList<NotificationItem> notifications;
    private NotificationAdapter adapter;
    /**
     * Stays null until the first refreshList. Item taps need a filled list and delete-all needs
     * the menu, and both come only after a refresh, so the store exists by then.
     */
    private NotificationStore store;
    /**
     * Null until onCreateOptionsMenu runs; refreshList can run from onResume before that, so it
     * checks for null before touching the item.
     */
    private MenuItem deleteAllItem;

    private void setupAds() {
        BannerAdView adView = findViewById(R.id.adsView);
        AdManager.getInstance(appContext).loadBanner(adView);
    }

    private void setupListeners() {
        adapter.setListener(this::openNotification);
    }

    private void initList() {
        notifications = new ArrayList<>();
    }

    private void initViews() {
        setContentView(R.layout.activity_notification);

        RecyclerView recyclerView = findViewById(R.id.rv_recycler);
        adapter = new NotificationAdapter(activity, notifications);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        initLoader();
        enableBackButton(true);
        setToolbarTitle(getString(R.string.notifications));
        initToolbar();
    }

    private void openNotification(int pos, View view) {
        // Помечаем уведомление как прочитанное.
        store.markAsRead(notifications.get(pos).getId(), true);
        Intent intent = new Intent(appContext, NotificationDetailsActivity.class);
        intent.putExtra("title", notifications.get(pos).getTitle());
        intent.putExtra("message", notifications.get(pos).getMessage());
        intent.putExtra("url", notifications.get(pos).getUrl());
        startActivity(intent);
    }

    private void refreshList() {
        showLoader();

        if (store == null) {
            store = new NotificationStore(appContext);
        }
        notifications.clear();
        notifications.addAll(store.getAllNotifications());
        adapter.notifyDataSetChanged();

        hideLoader();
        // With nothing stored, the delete-all item is hidden; with at least one item it is shown.
        // Both branches return early while the menu is not yet built.
        if (notifications.size() == 0) {
            showEmptyView();
            if (deleteAllItem == null)
                return;
            deleteAllItem.setVisible(false);
        } else {
            if (deleteAllItem == null)
                return;
            deleteAllItem.setVisible(true);
        }
    }

    @Override
    public void onDialogResult(Boolean result, String tag) {
        // The tag must match the one passed to ConfirmDialogFragment.newInstance below; only a
        // positive answer clears the store and reloads the list.
        if (result && tag.equals("delete_all_not")) {
            store.deleteAll();
            refreshList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        appContext = this.getApplicationContext();

        initList();
        initViews();
        setupAds();
        setupListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is saved before refreshList so the first refresh can set its visibility to
        // match the stored list.
        getMenuInflater().inflate(R.menu.menu_delete_all, menu);
        // Сохраняем пункт меню
        deleteAllItem = menu.findItem(R.id.menus_delete_all);
        refreshList();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.menus_delete_all) {
            ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(
                    getString(R.string.notifications),
                    getString(R.string.delete_all_notification),
                    getString(R.string.yes), getString(R.string.no), "delete_all_not");
            FragmentManager manager = getSupportFragmentManager();
            dialog.show(manager, "dialog_fragment");
        }
        // The delete branch does not return true after showing the dialog; it falls through to
        // super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check skips the refresh if the views are not built yet; otherwise each return
        // to this screen reloads from the store.
        if (adapter != null)
            refreshList();
    }
}
