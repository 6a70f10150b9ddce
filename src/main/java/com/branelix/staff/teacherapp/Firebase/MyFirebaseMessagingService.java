/*
 * Turns each incoming Firebase message into a system notification whose text is the "body" entry
 * of the message data. Tapping it opens the general notification receive menu activity through a
 * PendingIntent. On Android 8.0 and later the channel named by default_notification_channel_id is
 * created before posting, because notifications there need a channel.
 */
package com.branelix.staff.teacherapp.Firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.branelix.staff.teacherapp.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Create a notification

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.default_notification_channel_id));

        // CLEAR_TOP with SINGLE_TOP reuses a running instance of the target activity, clearing
        // what sits above it, instead of stacking a new copy.
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.setComponent(new ComponentName("com.branelix.staff.teacherapp","com.branelix.staff.teacherapp.generalnotificationreceive.GeneralNotificationReceiveMenuActivity"));

        // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent with request code 0, so
        // only the newest one stays live.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                i, PendingIntent.FLAG_CANCEL_CURRENT);
        // The expanded view swaps roles: the body becomes the big title and the fixed app name the
        // big text.
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText("Teacher App");
        bigStyle.setBigContentTitle(remoteMessage.getData().get("body"));
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher_teacherapp);
        mBuilder.setContentTitle("Teacher App");
        mBuilder.setContentText(remoteMessage.getData().get("body"));
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setAutoCancel(true);
        mBuilder.setStyle(bigStyle);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.default_notification_channel_id), "Teacher App", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The fixed id 0 makes each new message replace the notification still showing instead of
        // adding another.
        notificationManager.notify(0, mBuilder.build());
    }


}
