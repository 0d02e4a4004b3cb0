/*
 * Initializes Firebase when the application process starts. On Android 8.0 and later it also
 * registers three notification channels, for chat, views and ratings. Each channel gets a
 * localized name and description, high importance and the theme light colour. The public constants
 * are the channel IDs that notifications use.
 */
package com.application.lpu;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.google.firebase.FirebaseApp;

public class _App extends Application{

    //Variables
    public static final String CHANNEL_CHAT = "channel_chat";
    /**
     * Channel IDs shared with code that builds notifications; changing one creates a separate
     * channel rather than renaming the old one.
     */
    public static final String CHANNEL_VIEWS = "channel_views";
    public static final String CHANNEL_RATINGS = "channel_ratings";

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before the process's activities and services are created, so
        // Firebase is ready for each of them.
        FirebaseApp.initializeApp(this);

        // NotificationChannel exists only from API 26 (O), so older devices skip channel setup
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Channel for chat notifications
            NotificationChannel channel_chat = new NotificationChannel(
                    CHANNEL_CHAT,
                    getString(R.string.App_channel_chat_name),
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel_chat.setDescription(getString(R.string.App_channel_chat_desc));
            channel_chat.setLightColor(getColor(R.color.color_theme));

            //Channel for view notifications
            NotificationChannel channel_views = new NotificationChannel(
                    CHANNEL_VIEWS,
                    getString(R.string.App_channel_views_name),
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel_views.setDescription(getString(R.string.App_channel_views_desc));
            channel_views.setLightColor(getColor(R.color.color_theme));

            //Channel for rating notifications
            NotificationChannel channel_ratings = new NotificationChannel(
                    CHANNEL_RATINGS,
                    getString(R.string.App_channel_rating_name),
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel_ratings.setDescription(getString(R.string.App_channel_rating_desc));
            channel_ratings.setLightColor(getColor(R.color.color_theme));

            //Create channels
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Creating a channel that already exists does not reset its importance, so the user's
            // own settings for it survive each start.
            notificationManager.createNotificationChannel(channel_chat);
            notificationManager.createNotificationChannel(channel_views);
            notificationManager.createNotificationChannel(channel_ratings);
        }
    }
}
