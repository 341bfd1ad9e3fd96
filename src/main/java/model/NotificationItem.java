/*
 * One immutable row of the notifications table: its database id, title, subtitle, message, link
 * and unread flag. NotificationStore builds one per cursor row. Nothing here writes back, so a
 * change of read state goes through NotificationStore.markAsRead with getId.
 */
package model;

/**
 * One stored notification, as NotificationStore keeps it.
 */
public class NotificationItem {
    private final int id;
    private final String title;
    private final String subTitle;
    private final String message;
    private final String url;
    private final boolean unread;

    public NotificationItem(int id, String title, String subTitle, String message, String url, boolean unread) {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.message = message;
        this.url = url;
        this.unread = unread;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public boolean isUnread() {
        return unread;
    }
}
