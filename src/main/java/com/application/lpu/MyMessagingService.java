/*
 * Receives Firebase Cloud Messaging data messages and posts a system notification for each one
 * that arrives while the app is not in the foreground. It also stores the registration token so
 * other code can read it. onMessageReceived reads the title, body and type from the data map,
 * using keys taken from string resources, and passes them to sendMessageNotification. That method
 * chooses the icon and channel by type, derives the notification ID from the type, and posts a
 * notification that opens MainActivity when tapped.
 */
package com.application.lpu;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Keeps the latest token under key "fb" in the "_" preferences, where getStoredToken reads it.
        getSharedPreferences("_", Context.MODE_PRIVATE).edit().putString("fb", s).apply();
    }

    /**
     * Returns "empty" until onNewToken has stored a token, so callers must treat that string as
     * meaning there is no token.
     */
    public static String getStoredToken(Context cntx){
        SharedPreferences prefs = cntx.getSharedPreferences("_", Context.MODE_PRIVATE);
        return prefs.getString("fb", "empty");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Map.get returns null for a missing key, and a null type makes sendMessageNotification
        // fail at type.equals.
        String messageBody = remoteMessage.getData().get(getString(R.string.SMessaging_message));
        String title = remoteMessage.getData().get(getString(R.string.SMessaging_title));
        String type = remoteMessage.getData().get(getString(R.string.SMessaging_datatype));

        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        // Fills in the importance of this app's own process; any value other than
        // IMPORTANCE_FOREGROUND counts as background.
        ActivityManager.getMyMemoryState(myProcess);
        boolean isInBackground = myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;


        // only notify when the app is not in the foreground
        if (isInBackground) {
            sendMessageNotification(title, messageBody, type);
        }

    }

    private void sendMessageNotification(String notificationTitle, String notificationMessage, String type) {

        // Messages of the same type get the same ID, so a new one replaces the notification
        // already shown for that type.
        int notification_id = buildNotificationId(type);

        NotificationCompat.Builder mBuilder;
        int icon = 0;

        // When the type matches none of the three resources, the icon stays 0 and the channel ID
        // stays empty.
        String notification_channel_id = "";
        if (type.equals(getString(R.string.AMain_chat))){
            icon = R.drawable.ic_chat_bubble_black;
            notification_channel_id = _App.CHANNEL_CHAT;
        }
        else if (type.equals(getString(R.string.AMain_visits))){
            icon = R.drawable.ic_person_black;
            notification_channel_id = _App.CHANNEL_VIEWS;
        }
        else if (type.equals(getString(R.string.AMain_ratings))) {
            icon = R.drawable.ic_star_black;
            notification_channel_id = _App.CHANNEL_RATINGS;
        }

        mBuilder = new NotificationCompat.Builder(this, notification_channel_id);


        Intent intent = new Intent(this, MainActivity.class);
        // The flags start MainActivity in a fresh task and clear the existing task, so a tap
        // always lands on a new MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 is used every time, so all these notifications share one PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes it instead of creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The same icon resource serves as the small and large icon; auto-cancel removes the
        // notification when it is tapped, and only-alert-once stops an update with the same ID
        // from making a sound again.
        mBuilder.setSmallIcon(icon)
        .setLargeIcon(BitmapFactory.decodeResource(this.getApplicationContext().getResources(), icon))
        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        .setContentTitle(notificationTitle)
        .setAutoCancel(true)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
        .setOnlyAlertOnce(true);


        mBuilder.setContentIntent(pendingIntent);


        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.notify(notification_id, mBuilder.build());

    }

    /**
     * Adds the first character's code nine times, so the ID is nine times that code: a type
     * starting with 'a' (97) gives 873. Types that share a first character share an ID, and an
     * empty string throws StringIndexOutOfBoundsException at charAt(0).
     */
    private int buildNotificationId(String stringId) {
        int notification_id = 0;
        for (int i = 0; i < 9; i++) {
            notification_id += stringId.charAt(0);
        }
        return notification_id;
    }
}
