package utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import ru.brivoRio.activity.NotificationDetailsActivity;
import ru.chop6fri.R;
import storage.NotificationStore;

/**
 * Where a push message enters the app: the push service sends the broadcast
 * ru.chop6fri.action.PUSH with the extras title, sub_title, message and url. The message is
 * stored, so the home badge and the list follow, and posted as a system notification whose tap
 * opens its details.
 */
public class PushReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "push";

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        String url = intent.getStringExtra("url");
        int id = (int) new NotificationStore(context).addNotification(title, intent.getStringExtra("sub_title"), message, url);

        Intent details = new Intent(context, NotificationDetailsActivity.class);
        details.putExtra("title", title);
        details.putExtra("message", message);
        details.putExtra("url", url);
        details.putExtra("from_push", true);
        details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent tap = PendingIntent.getActivity(context, id, details,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID,
                NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(context.getString(R.string.notifications)).build());
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }
}
