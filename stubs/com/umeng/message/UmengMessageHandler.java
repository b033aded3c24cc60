// Stand-in for the Umeng push SDK (com.umeng.message / com.umeng.commonsdk): only what the app calls; in memory.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.umeng.message.entity.UMessage;

/**
 * Gets every push message that reaches the app (a test's own call delivers one) and posts it as a notification built by
 * getNotification; tapping it hands the message to the click handler (NotificationClickReceiver).
 */
public class UmengMessageHandler {
    private static final String CHANNEL = "umeng_push";
    private static int nextId = 1;

    public void handleMessage(Context context, UMessage msg) {
        Notification n = getNotification(context, msg);
        int id = nextId++;
        n.contentIntent = PendingIntent.getBroadcast(context, id, NotificationClickReceiver.intentFor(context, msg), PendingIntent.FLAG_IMMUTABLE);
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify("umeng", id, n);
    }

    /** The notification for a message: its title and text under the app's icon. */
    public Notification getNotification(Context context, UMessage msg) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "推送", NotificationManager.IMPORTANCE_DEFAULT));
        }
        return new NotificationCompat.Builder(context, CHANNEL).setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(msg.title).setContentText(msg.text).build();
    }
}
