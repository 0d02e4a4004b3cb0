package com.application.lpu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests share: the stand-ins' state cleared between tests, and waiting as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The stand-ins live as long as the process: each test starts with new ones. */
    @After
    public void clearStandIns() {
        ReflectionHelpers.setStaticField(FirebaseDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseAuth.class, "instance", null);
        FirebaseApp.clearInstancesForTest();
    }

    /** Runs what the main thread has to do, including what is due within the next seconds. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Waits for work of other threads (Picasso, the Places client) that ends on the main thread. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("waited in vain");
    }

    static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The state after a user went once through every tutorial. */
    static void tutorialsSeen() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("TUTORIAL", false).commit();
        SharedPreferences.Editor seen = app.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE).edit();
        for (String id : new String[]{"home", "homechild", "homechild2", "OpenProfile", "MyProfile", "MyProfileEdit"}) seen.putBoolean(id, true);
        seen.commit();
    }

    /** The database key of an e-mail address, as the app makes it. */
    static String key(String email) {
        return email.replace(".", ",");
    }

    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    /** An account that signed up and followed its verification link, now signed in. */
    static void account(String email, String password) throws Exception {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, password);
        idle();
        auth.getCurrentUser().sendEmailVerification();
        idle();
    }

    /** A user node as sign-up writes it, at the given place, with the notification counters at 0. */
    static void user(String email, String name, String surname, double lat, double lng) {
        Map<String, Object> user = new HashMap<>();
        user.put(string(R.string.FirebaseDB_user_name), name);
        user.put(string(R.string.FirebaseDB_user_surname), surname);
        user.put(string(R.string.FirebaseDB_user_gender), 0);
        user.put(string(R.string.FirebaseDB_user_email), email);
        user.put(string(R.string.FirebaseDB_user_status), true);
        user.put(string(R.string.FirebaseDB_user_favor), true);
        user.put(string(R.string.FirebaseDB_user_followers), true);
        user.put(string(R.string.FirebaseDB_user_reskey), (name + " " + surname).toLowerCase());
        Map<String, Object> location = new HashMap<>();
        location.put(string(R.string.FirebaseDB_user_location_city), Map.of("default", "Milan", "en", "Milan", "it", "Milano"));
        location.put(string(R.string.FirebaseDB_user_location_country), Map.of("default", "Italy", "en", "Italy", "it", "Italia"));
        location.put(string(R.string.FirebaseDB_user_location_area), "Lombardy");
        location.put(string(R.string.FirebaseDB_user_location_lat), lat);
        location.put(string(R.string.FirebaseDB_user_location_lng), lng);
        user.put(string(R.string.FirebaseDB_user_location), location);
        write(string(R.string.FirebaseDB_user) + "/" + key(email), user);
        Map<String, Object> counters = new HashMap<>();
        for (int counter : new int[]{R.string.FirebaseDB_notif_chat, R.string.FirebaseDB_notif_visits,
                R.string.FirebaseDB_notif_ratings, R.string.FirebaseDB_notif_totvisits}) {
            counters.put(string(counter), 0);
        }
        write(string(R.string.FirebaseDB_notif) + "/" + key(email), counters);
    }

    /** A job offered at a price, with its rating node as profile edit writes it. */
    static void offer(String email, String job, String price, double rating, int votes) {
        write(string(R.string.FirebaseDB_user) + "/" + key(email) + "/" + string(R.string.FirebaseDB_user_jobs) + "/" + job, price);
        write(string(R.string.FirebaseDB_rating) + "/" + key(email) + "/" + job + "/" + string(R.string.FirebaseDB_rating_rating), rating);
        write(string(R.string.FirebaseDB_rating) + "/" + key(email) + "/" + job + "/" + string(R.string.FirebaseDB_rating_nr), votes);
    }

    /** The activity that the given one started last, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The fragment shown in the main screen's container. */
    static Fragment shown(MainActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The node at a path as a listener of the app would get it. */
    static DataSnapshot read(String path) {
        DataSnapshot[] found = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                found[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return found[0];
    }
}
