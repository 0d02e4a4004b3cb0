/*
 * Robolectric tests for the main activity's bottom bar and for pushes. The @Before method signs in
 * an account and gives it a location; each test may seed notification counters under that
 * account's key before building MainActivity. Badge tests then rewrite counters and idle so the
 * activity's listeners run, and check each badge's number and visibility. The push helper builds
 * MyMessagingService, feeds it a data message and returns every notification posted so far. It can
 * first mark the app's process as cached so the service sees the app as backgrounded.
 */
package com.application.lpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Process;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

/** The main screen's navigation, badges and push token; the pushes. */
public class MainScreenTest extends AppTest {

    private static final String ME = "eve@example.com";

    @Before
    public void signedIn() throws Exception {
        account(ME, "secret1");
        user(ME, "Eve", "Smith", 45.46, 9.19);
    }

    private void counter(int name, int value) {
        // Writes one counter under the notification root, then the account key, then the given
        // counter name.
        write(string(R.string.FirebaseDB_notif) + "/" + key(ME) + "/" + string(name), value);
    }

    private MainActivity main() {
        // Idles after setup so the counter and profile reads land before the asserts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    @Test
    public void badgesShowTheCountersAndFollowTheirChanges() {
        counter(R.string.FirebaseDB_notif_chat, 2);
        counter(R.string.FirebaseDB_notif_visits, 1);
        counter(R.string.FirebaseDB_notif_ratings, 3);
        MainActivity main = main();
        assertTrue(main.badge_chat.isVisible());
        assertEquals(2, main.badge_chat.getNumber());
        assertTrue(main.badge_profile.isVisible());
        // The profile badge adds visits and ratings: 1 + 3 = 4.
        assertEquals(4, main.badge_profile.getNumber());

        counter(R.string.FirebaseDB_notif_chat, 5);
        // Each write needs an idle before its listener updates the badge.
        idle();
        assertEquals(5, main.badge_chat.getNumber());
        counter(R.string.FirebaseDB_notif_ratings, 0);
        idle();
        // With ratings at 0, the profile badge shows visits alone, 1, and stays visible.
        assertEquals(1, main.badge_profile.getNumber());
        assertTrue(main.badge_profile.isVisible());
        counter(R.string.FirebaseDB_notif_chat, 0);
        idle();
        // A zero chat counter hides the chat badge instead of showing 0.
        assertFalse(main.badge_chat.isVisible());
    }

    @Test
    public void zeroCountersShowNoBadge() {
        MainActivity main = main();
        assertFalse(main.badge_chat.isVisible());
        assertFalse(main.badge_profile.isVisible());
    }

    @Test
    public void aClosedMainScreenNoLongerFollowsTheCounters() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Destroying the activity must drop its listeners, so the later write leaves the badge
        // hidden.
        screen.pause().stop().destroy();
        counter(R.string.FirebaseDB_notif_chat, 4);
        idle();
        assertFalse(screen.get().badge_chat.isVisible());
    }

    @Test
    public void theTabsOpenTheirScreensAndBackReturnsHome() {
        MainActivity main = main();
        assertTrue(shown(main) instanceof HomeFragment);
        main.bottomNav.setSelectedItemId(R.id.nav_fav);
        assertTrue(shown(main) instanceof FavouritesFragment);
        main.bottomNav.setSelectedItemId(R.id.nav_chat);
        assertTrue(shown(main) instanceof ChatFragment);
        main.bottomNav.setSelectedItemId(R.id.nav_profile);
        assertTrue(shown(main) instanceof MyProfileFragment);
        // tutorialsSeen is not called in this file, so the tutorial overlay is hidden by hand
        // before back is pressed.
        main.tutorial_background.setVisibility(android.view.View.GONE);
        main.onBackPressed();
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void theStoredPushTokenIsWritten() throws Exception {
        MyMessagingService service = Robolectric.buildService(MyMessagingService.class).create().get();
        // The token is only stored locally here; the activity built next writes it under the
        // notification node.
        service.onNewToken("token-1");
        assertEquals("token-1", MyMessagingService.getStoredToken(RuntimeEnvironment.getApplication()));
        main();
        assertEquals("token-1", read(string(R.string.FirebaseDB_notif) + "/" + key(ME) + "/"
                + string(R.string.FirebaseDB_notif_token)).getValue(String.class));
    }

    private static List<Notification> push(String type, boolean background) {
        if (background) {
            // The app's own process is the only entry listed, with cached importance, the level of
            // an app not in front.
            ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), Process.myPid(), null);
            me.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(me));
        }
        MyMessagingService service = Robolectric.buildService(MyMessagingService.class).create().get();
        // The sender id is needed only to build the message; the data entries carry its type,
        // title and body.
        service.onMessageReceived(new RemoteMessage.Builder("app@gcm.googleapis.com")
                .addData(string(R.string.SMessaging_datatype), type)
                .addData(string(R.string.SMessaging_title), "Eve")
                .addData(string(R.string.SMessaging_message), "Hello")
                .build());
        // The shadow keeps notifications across calls within a test, so the list holds every push
        // made so far.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void aPushInTheBackgroundIsShownOnTheChannelOfItsType() {
        List<Notification> shown = push(string(R.string.AMain_chat), true);
        assertEquals(1, shown.size());
        assertEquals(_App.CHANNEL_CHAT, shown.get(0).getChannelId());
        // Chat pushes use the chat bubble icon.
        assertEquals(R.drawable.ic_chat_bubble_black, shown.get(0).getSmallIcon().getResId());
        assertEquals("Eve", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void visitsAndRatingsPostOnTheirOwnChannels() {
        assertEquals(_App.CHANNEL_VIEWS, push(string(R.string.AMain_visits), true).get(0).getChannelId());
        List<Notification> shown = push(string(R.string.AMain_ratings), true);
        // Both pushes are in the list, so the rating one is found by its channel rather than by
        // index.
        assertEquals(2, shown.size());
        assertTrue(shown.stream().anyMatch(n -> n.getChannelId().equals(_App.CHANNEL_RATINGS)));
    }

    @Test
    public void aPushInTheForegroundPostsNothing() {
        // Without the background marking, the service posts nothing for the push.
        assertTrue(push(string(R.string.AMain_chat), false).isEmpty());
    }
}
