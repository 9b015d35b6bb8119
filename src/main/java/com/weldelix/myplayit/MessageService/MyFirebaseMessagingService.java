/*
 * Receives Firebase Cloud Messaging messages and turns those that carry a notification block into
 * a system notification, unless AppPreferences reports notifications as disabled.
 * onMessageReceived passes the notification part and the data payload to showNotification.
 * showNotification builds a notification that opens Splash_Screen with the payload's "picture"
 * value as an extra. If that value is a non-empty URL, it downloads the image and shows it as a
 * big picture. On Android O and later it creates the "default" channel, then posts under the fixed
 * id 0, so each new message replaces the one already shown.
 */
package com.weldelix.myplayit.MessageService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.weldelix.myplayit.Activity.Splash_Screen;
import com.weldelix.myplayit.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import app.lock.AppPreferences;

public class MyFirebaseMessagingService extends FirebaseMessagingService {



    /**
     * The same key is read from the incoming data payload and written into the extras that
     * Splash_Screen receives.
     */
    public static final String PICTURE_KEY = "picture";
    private static final String CHANNEL_NAME = "FCM";
    private static final String CHANNEL_DESCRIPTION = "Firebase Cloud Messaging";

    /**
     * Counts the notifications shown by this service instance; it is pre-incremented, so the first
     * notification carries number 1.
     */
    private int notificationCount = 0;

    @RequiresApi(api = 23)
    private void showNotification(RemoteMessage.Notification notification, Map<String, String> payload) {

        Bundle bundle = new Bundle();
        // If the payload has no "picture" entry, the extra is stored as null.
        bundle.putString(PICTURE_KEY, payload.get(PICTURE_KEY));

        Intent intent = new Intent(this, Splash_Screen.class);
        intent.putExtras(bundle);
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification reuses one PendingIntent
        // whose extras are overwritten, so an older notification, if still visible, opens with the
        // newest picture value.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel id "default" must match the NotificationChannel created below, or the
        // notification has no channel on Android O and later.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "default")
                        .setContentTitle(notification.getTitle())
                        .setContentText(notification.getBody())
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent)
                        .setTicker("Hello")
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                        .setLights(Color.RED, 1000, 300)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setNumber(++notificationCount)
                        .setSmallIcon(R.mipmap.ic_launcher);


        // Use this to show image from url
        try{
            // The download below blocks until the stream is read, and the notification is posted
            // only after that.
            String imageUrl = payload.get(PICTURE_KEY);
            // A missing or empty picture value skips the download, and the plain text layout is
            // kept.
            if(imageUrl != null && !"".equals(imageUrl)) {
                URL url = new URL(imageUrl);
                try (InputStream in = url.openConnection().getInputStream()) {
                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    // The body text is reused as the summary, because the big-picture layout
                    // replaces the normal expanded text.
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bmp).setSummaryText(notification.getBody()));
                }
            }
        } catch(IOException e) {
            // A bad URL or a failed connection is only logged; the notification is still posted
            // without a picture.
            e.printStackTrace();
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists with this id does not reset settings the
                // user has changed for it, so repeating this step on every message is harmless.
                NotificationChannel mChannel = new NotificationChannel("default", CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setDescription(CHANNEL_DESCRIPTION);
                mChannel.setShowBadge(true);
                mChannel.canShowBadge();
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
                notificationManager.createNotificationChannel(mChannel);
            }

        // The fixed id 0 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(0, builder.build());



    }

    @Override
    @RequiresApi(api = 23)
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // When notifications are disabled, the message is dropped and nothing is shown.
        if(!AppPreferences.isNotificationsEnabled()) {
            //Don't show notifications if notifications are disabled
        } else {

            RemoteMessage.Notification notification = remoteMessage.getNotification();
            Map<String, String> payload = remoteMessage.getData();

            // Data-only messages have a null notification part, so they never reach
            // showNotification.
            if (remoteMessage.getNotification() != null) {
                showNotification(notification, payload);
            }
        }

    }

    @Override
    public void onNewToken(String s) {
        // The new token is passed only to the superclass and is not stored or sent anywhere here.
        super.onNewToken(s);
    }

}
