/*
 * Exercises the notification feature end to end on top of a NotificationStore opened on the test
 * application. Each test writes rows straight into the store and then builds the screen under test
 * and checks what it shows, or it sends the push broadcast and follows the notification that was
 * posted. Screens started from one another are rebuilt from the intent Robolectric recorded, so
 * the flows from list to details to web page, and from push to details to home, are followed one
 * step at a time. The main looper is idled wherever store changes, broadcasts or dialogs must
 * reach the views before the checks.
 */
package ru.brivoRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ru.brivoRio.activity.CustomUrlActivity;
import ru.brivoRio.activity.MainActivity;
import ru.brivoRio.activity.NotificationDetailsActivity;
import ru.brivoRio.activity.NotificationListActivity;
import ru.chop6fri.R;
import storage.NotificationStore;

/**
 * The home badge, the notification list, its details and web page, and delete-all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NotificationsTest {
    private NotificationStore store;

    @Before
    public void openStore() {
        // The store is opened on the same application the screens run in, so the screens show the
        // rows written here.
        store = new NotificationStore(RuntimeEnvironment.getApplication());
    }

    @Test
    public void homeBadgeCountsUnreadFollowsANewOneAndHidesAtZero() {
        store.addNotification("Первое", "", "Текст", "");
        store.addNotification("Второе", "", "Текст", "");
        store.addNotification("Третье", "", "Текст", "");
        // The row at index 0 of getNotifications is marked read, leaving two of the three unread.
        // Those two are the count the badge must show.
        store.markAsRead(store.getNotifications().get(0).getId(), true);

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        TextView badge = home.get().findViewById(R.id.notificationCount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        // This row is added after home is already up, so the badge must follow store changes while
        // home is showing, not only when the screen is created.
        store.addNotification("Новое", "", "Пришло, пока открыт главный экран", "");
        // The new count is checked only after the main looper has run its pending work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", badge.getText().toString());

        // The store is emptied while home is paused, so the hidden badge can only come from
        // refreshing on resume.
        home.pause();
        store.deleteAll();
        home.resume();
        // At zero the badge is INVISIBLE, not GONE, so it still takes up its space in the layout.
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void tapMarksReadOpensDetailsAndReadOpensItsPage() {
        // One row has no url and one has a url. The one with the url is added last.
        store.addNotification("Без ссылки", "", "Просто текст", "");
        store.addNotification("Новый курс", "Учёба", "Открыта запись на курс", "https://example.org/course");
        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_recycler);
        layOut(rows);
        assertEquals(2, rows.getChildCount());
        // Newest first.
        View row = rows.getChildAt(0);
        assertEquals("Новый курс", ((TextView) row.findViewById(R.id.tv_noti_title)).getText().toString());

        // After the tap, getNotifications holds only the other row, so the tapped one no longer
        // appears there.
        row.performClick();
        assertEquals(1, store.getNotifications().size());
        assertEquals("Без ссылки", store.getNotifications().get(0).getTitle());
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(NotificationDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // Details is built from the intent the list recorded, so what it shows comes from the
        // extras the list put in that intent.
        NotificationDetailsActivity details = Robolectric.buildActivity(NotificationDetailsActivity.class, opened).setup().get();
        assertEquals("Новый курс", ((TextView) details.findViewById(R.id.title)).getText().toString());
        assertEquals("Открыта запись на курс", ((TextView) details.findViewById(R.id.message)).getText().toString());

        // Read opens the stored url in CustomUrlActivity, with the notification's title on the
        // action bar.
        details.findViewById(R.id.btn_read).performClick();
        opened = shadowOf(details).getNextStartedActivity();
        assertEquals(CustomUrlActivity.class.getName(), opened.getComponent().getClassName());
        CustomUrlActivity page = Robolectric.buildActivity(CustomUrlActivity.class, opened).setup().get();
        assertEquals("Новый курс", page.getActionBar().getTitle().toString());
        WebView webView = page.findViewById(R.id.web_view);
        assertEquals("https://example.org/course", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void deleteAllAfterYesEmptiesTheListAndShowsTheEmptyView() {
        store.addNotification("Первое", "", "Текст", "");
        store.addNotification("Второе", "", "Текст", "https://example.org");
        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        // Idling first lets any pending load finish before the adapter count is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = list.findViewById(R.id.rv_recycler);
        assertEquals(2, rows.getAdapter().getItemCount());

        // The menu item shows the confirm dialog as a fragment tagged dialog_fragment. Idling
        // commits that fragment so it can be found by tag.
        shadowOf(list).clickMenuItem(R.id.menus_delete_all);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("dialog_fragment");
        assertNotNull(confirm);
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Yes goes to the list through onDialogResult. After idling, the store, the adapter and
        // the empty view must all reflect the deletion.
        shadowOf(Looper.getMainLooper()).idle();

        // The store is checked through getAllNotifications, as well as through the list's adapter.
        assertTrue(store.getAllNotifications().isEmpty());
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.noDataView).getVisibility());
    }

    @Test
    public void pushBroadcastIsStoredPostedAndItsTapOpensDetailsWhoseBackGoesHome() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's receivers. The empty url gives a push with no
        // page to open.
        app.sendBroadcast(new Intent("ru.chop6fri.action.PUSH").setPackage(app.getPackageName())
                .putExtra("title", "Собрание").putExtra("sub_title", "Объект")
                .putExtra("message", "В пятницу в 10:00").putExtra("url", ""));
        // Delivery runs on the main looper, so it must be idled before the store and the
        // notification manager are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, store.getNotifications().size());
        assertEquals("Собрание", store.getNotifications().get(0).getTitle());
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        // Robolectric keeps the intent inside the PendingIntent, so the notification's tap target
        // can be read without tapping it.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(NotificationDetailsActivity.class.getName(), tap.getComponent().getClassName());

        // This intent carries from_push set to true by PushReceiver. Back from this screen is
        // expected to start home rather than only close it.
        NotificationDetailsActivity details = Robolectric.buildActivity(NotificationDetailsActivity.class, tap).setup().get();
        assertEquals("Собрание", ((TextView) details.findViewById(R.id.title)).getText().toString());
        assertEquals("В пятницу в 10:00", ((TextView) details.findViewById(R.id.message)).getText().toString());
        details.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Idles the looper, then forces a fixed 1080 by 20000 layout so every row is bound as a child
     * before counting.
     */
    private static void layOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }
}
