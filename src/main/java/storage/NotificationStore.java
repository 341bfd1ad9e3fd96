/*
 * Keeps notifications in the notifications table of notifications.db, one row per message with an
 * autoincrement id and an unread flag of 1 or 0. addNotification inserts a row as unread and then
 * sends the local "new_notification" broadcast. markAsRead sets the flag, and getNotifications and
 * getAllNotifications read rows back through query, newest first by id. Each public method opens
 * the database, does its one step and closes it.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import model.NotificationItem;

/**
 * Keeps notifications on the device in a small SQLite table. addNotification is where a push
 * message enters; it tells the home screen through the local broadcast "new_notification".
 */
public class NotificationStore extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "notifications.db";
    /**
     * Raising this number runs onUpgrade, which drops the table and creates it again, so stored
     * notifications are lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "notifications";

    private final Context context;

    public NotificationStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With AUTOINCREMENT, SQLite never reuses an id, so ordering by id DESC keeps the newest
        // first even after deletes.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, "
                + "sub_title TEXT, message TEXT, url TEXT, unread INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * The unread notifications, newest first.
     */
    public ArrayList<NotificationItem> getNotifications() {
        // The column has INTEGER affinity, so the bound text "1" is compared as the number 1.
        return query("unread = ?", new String[]{"1"});
    }

    /**
     * All notifications, newest first.
     */
    public ArrayList<NotificationItem> getAllNotifications() {
        return query(null, null);
    }

    public void markAsRead(int id, boolean read) {
        ContentValues values = new ContentValues();
        // The column stores unread, so read true writes 0 and read false writes 1.
        values.put("unread", read ? 0 : 1);
        SQLiteDatabase db = getWritableDatabase();
        db.update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE, null, null);
        db.close();
    }

    /**
     * Stores an unread notification, then sends the "new_notification" broadcast. Returns its id.
     */
    public long addNotification(String title, String subTitle, String message, String url) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("sub_title", subTitle);
        values.put("message", message);
        values.put("url", url);
        values.put("unread", 1);
        SQLiteDatabase db = getWritableDatabase();
        // insert returns the new row id, or -1 when the row could not be inserted; the broadcast
        // is sent either way.
        long id = db.insert(TABLE, null, values);
        db.close();

        // Sent after the insert has finished, so a receiver that reads the table again finds the
        // new row.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("new_notification"));
        return id;
    }

    private ArrayList<NotificationItem> query(String selection, String[] selectionArgs) {
        ArrayList<NotificationItem> items = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"id", "title", "sub_title", "message", "url", "unread"},
                selection, selectionArgs, null, null, "id DESC");
        while (cursor.moveToNext()) {
            // The column indexes follow the projection order above, so changing one means changing
            // the other.
            items.add(new NotificationItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getInt(5) != 0));
        }
        cursor.close();
        db.close();
        return items;
    }
}
