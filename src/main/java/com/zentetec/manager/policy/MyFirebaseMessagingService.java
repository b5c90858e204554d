/*
 * Turns each incoming data message into a system notification that opens Dashboard, and
 * rebroadcasts the message text and date inside the app. onMessageReceived passes the payload's
 * "message" entry to showNotification, then the whole payload to sendLocalBroadcast. Both branches
 * of showNotification build the same notification. From Android O onward, a channel is required
 * for a notification to appear, so that branch also creates a high-importance channel and tags the
 * notification with it.
 */
package com.zentetec.manager.policy;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zentetec.manager.policy.Activity.Dashboard;

import java.util.Map;
import java.util.Random;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Gives each notification a random id from 100 to 900099, so a new notification usually
     * appears next to earlier ones. A repeated id replaces the notification that already has it.
     */
    public static int generateNotificationId() {

        Random random = new Random();
        return 100 + random.nextInt(900000);
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message without a "message" entry yields null, and the notification is then shown
        // without body text.
        String msg = remoteMessage.getData().get("message");
        showNotification(msg);
        sendLocalBroadcast(remoteMessage.getData());
    }

    public final void showNotification(String msg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);

            Intent notificationIntent = new Intent(this, Dashboard.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A tap opens Dashboard, and CLEAR_TOP closes any activities above an existing
            // Dashboard. FLAG_ONE_SHOT lets the pending intent be sent only once.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(R.drawable.logo);
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
            notificationBuilder.setLargeIcon(largeIcon);
            notificationBuilder.setContentTitle(name);
            notificationBuilder.setContentText(msg);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            notificationBuilder.setSound(soundUri);
            notificationBuilder.setContentIntent(resultPendingIntent);

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel is registered again on every message under the same id, "my_channel_01".
            notificationManager.createNotificationChannel(notificationChannel);
            notificationManager.notify(generateNotificationId(), notificationBuilder.build());

        } else {

            // Before Android O, no channel is needed, so the same notification is built without
            // one.
            Intent notificationIntent = new Intent(this, Dashboard.class);
            CharSequence name = getString(R.string.app_name);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(R.drawable.logo);

            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
            notificationBuilder.setLargeIcon(largeIcon);
            notificationBuilder.setContentTitle(name);
            notificationBuilder.setContentText(msg);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(soundUri);
            notificationBuilder.setContentIntent(resultPendingIntent);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(generateNotificationId(), notificationBuilder.build());
        }

    }

    /**
     * Only receivers registered through LocalBroadcastManager in this process get the broadcast.
     * The payload's "date" entry is sent under the "datetime" extra, and a missing entry is sent
     * as null.
     */
    public void sendLocalBroadcast(Map<String,String> data) {
        String message = data.get("message");
        String datetime = data.get("date");
        Intent intent = new Intent("NOTIFICATION_LOCAL_BROADCAST");
        intent.putExtra("message", message);
        intent.putExtra("datetime", datetime);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
