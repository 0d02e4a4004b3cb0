/*
 * Host screen after sign-in. A bottom navigation bar swaps four fragments inside main_container,
 * and public fields expose location, distance and unit preferences, banner height and category
 * arrays to other classes. The chat and profile badges follow the user's notification node in
 * Firebase Realtime Database: one read seeds the counters and sets flag_open_first, then a child
 * listener sends later changes to updateBadge. The messaging token is written to the same node.
 * onBackPressed uses level_zero and isReturnedToLevelZero to decide when to clear the back stack.
 */
package com.application.lpu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    private NotificationManagerCompat notificationManager;
    public FirebaseAuth mAuth;

    /**
     * flag_open_first stays 0 until the first notification read has seeded the badges; the child
     * listener ignores changes until then.
     */
    public int current_fragment_id, flag_open_first = 0;
    public int chat_counter, visits_counter, ratings_counter;
    /**
     * Fraction of a quarter of the usable screen height given to each home banner.
     */
    public double home_banner_factor = 0.8;

    /**
     * Null until the asynchronous location read finishes, and 0.0 when the user has no stored
     * location.
     */
    public Double myLatitude, myLongitude;
    /**
     * level_zero is true while a top-level tab is shown; isReturnedToLevelZero is only read here,
     * in onBackPressed.
     */
    public boolean level_zero, isReturnedToLevelZero, tutorial_enabled;

    public int height_banner, screen_height, maxDefaultDistance, myFilter;
    public String myUnit, myLanguage;
    public float unit_factor;

    private DatabaseReference refDatabaseUser, refDatabaseChatKey, refDatabaseNotif, refDatabaseJobs;
    private FirebaseDatabase database;
    public SharedPreferences sharedPref;
    public String user_id_logged;

    public ArrayList<Category> categoryArrayList;
    public String[] arr_categ_id, arr_subcat_id;

    public TextView tutorial_background;
    public BottomNavigationView bottomNav;
    public BadgeDrawable badge_chat, badge_profile;
    private ChildEventListener notifListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //init AdMob SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        this.notificationManager = NotificationManagerCompat.from(this);

        mAuth = FirebaseAuth.getInstance();
        // Realtime Database keys cannot contain '.', so the e-mail's dots become commas;
        // MailActivity reverses this. A signed-in user with an e-mail is required here.
        user_id_logged = mAuth.getCurrentUser().getEmail().replace(".", ",");
        refDatabaseNotif = FirebaseDatabase.getInstance().getReference(getString(R.string.FirebaseDB_notif));
        String token = MyMessagingService.getStoredToken(this);
        // Writes the token from MyMessagingService.getStoredToken right away; registerToken later
        // overwrites it with a freshly fetched one.
        refDatabaseNotif.child(user_id_logged).child(getString(R.string.FirebaseDB_notif_token)).setValue(token);

        level_zero = true;
        isReturnedToLevelZero = false;
        current_fragment_id = R.id.nav_home;

        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults when a key is unset: distance 100, filter 0, unit "km", unit factor 1, tutorial
        // on.
        maxDefaultDistance = sharedPref.getInt("MAXDIST", 100);
        myFilter = sharedPref.getInt("FILTER", 0);
        myUnit = sharedPref.getString("UNIT", "km");
        unit_factor = sharedPref.getFloat("UNIT_FACTOR", 1);
        tutorial_enabled = sharedPref.getBoolean("TUTORIAL", true);
        myLanguage = Locale.getDefault().getLanguage(); // get mobile language code

        bottomNav = findViewById(R.id.bottom_navigation);
        // A null tint list keeps the icons' own colours instead of tinting them.
        bottomNav.setItemIconTintList(null);

        badge_chat = bottomNav.getOrCreateBadge(R.id.nav_chat);
        badge_chat.setVisible(false);
        // Three characters including the '+' means counts above 99 show as "99+".
        badge_chat.setMaxCharacterCount(3);
        badge_chat.setVerticalOffset(15);

        badge_profile = bottomNav.getOrCreateBadge(R.id.nav_profile);
        badge_profile.setVisible(false);
        badge_profile.setMaxCharacterCount(3);
        badge_profile.setVerticalOffset(15);

        bottomNav.setOnNavigationItemSelectedListener(navListener);
        tutorial_background = findViewById(R.id.tutorial_background);

        database = FirebaseDatabase.getInstance();
        refDatabaseUser = database.getReference(getString(R.string.FirebaseDB_user));
        refDatabaseChatKey = database.getReference(getString(R.string.FirebaseDB_chat_key));
        refDatabaseNotif = database.getReference(getString(R.string.FirebaseDB_notif));
        refDatabaseJobs = database.getReference(getString(R.string.FirebaseDB_jobs));

        registerToken();
        categoryArrayList = new ArrayList<>();
        arr_categ_id = getResources().getStringArray(R.array.job_categ);
        arr_subcat_id = getResources().getStringArray(R.array.jobs);

        // Density-scaled; at density 2.0 this is 300 px.
        int navBarSize = (int) dpTopx(this, 150); //approximate nav bar size (in pixels)

        DisplayMetrics displayMetrics = new DisplayMetrics(); //Get screen height (in pixels)
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screen_height = displayMetrics.heightPixels;
        // Computed in double and truncated, for example 0.8 × (2000 − 300) / 4 = 340 px on a 2000
        // px screen.
        height_banner = (int) (home_banner_factor * (screen_height - navBarSize) / 4); //compute banner height

        //show default fragment
        HomeFragment firstFragment = new HomeFragment();
        // Committed without addToBackStack, so this HomeFragment is the root that emptyBackStack
        // returns to; it matches current_fragment_id = nav_home.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_container, firstFragment);
        transaction.commit();

        //get user location from database
        refDatabaseUser.child(user_id_logged).child(getString(R.string.FirebaseDB_user_location)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()) {
                    myLatitude = dataSnapshot.child(getString(R.string.FirebaseDB_user_location_lat)).getValue(Double.class);
                    myLongitude = dataSnapshot.child(getString(R.string.FirebaseDB_user_location_lng)).getValue(Double.class);
                }else{
                    myLatitude = 0.0;
                    myLongitude = 0.0;
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        refDatabaseNotif.child(user_id_logged).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Expects the chat, visits and ratings children to hold integers.
                chat_counter = dataSnapshot.child(getString(R.string.FirebaseDB_notif_chat)).getValue(int.class);
                visits_counter = dataSnapshot.child(getString(R.string.FirebaseDB_notif_visits)).getValue(int.class);
                ratings_counter = dataSnapshot.child(getString(R.string.FirebaseDB_notif_ratings)).getValue(int.class);
                
                //chat notifications
                badge_chat.setNumber(chat_counter);
                if(chat_counter == 0) badge_chat.setVisible(false);
                else badge_chat.setVisible(true);

                //profile: (visits + ratings) notifications
                int tot_counter = visits_counter + ratings_counter;
                badge_profile.setNumber(tot_counter);
                if(tot_counter == 0) badge_profile.setVisible(false);
                else badge_profile.setVisible(true);

                // Set only after both badges are seeded, so earlier child changes cannot overwrite
                // them with partial values.
                flag_open_first = 1;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {}
        });

        // child event listener on the user's notifications: updates the notification badges
        notifListener = refDatabaseNotif.child(user_id_logged).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) { }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {
                if(flag_open_first != 0) { //notifications will start to show when the first listener will be executed
                    String notif_category = dataSnapshot.getKey();
                    // The token and totvisits children are not counters shown on a badge, so only
                    // the other keys reach updateBadge.
                    if(!notif_category.equals(getString(R.string.FirebaseDB_notif_token)) && !notif_category.equals(getString(R.string.FirebaseDB_notif_totvisits))) {
                        updateBadge(notif_category);
                    }
                }
            }
            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) { }
            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) { }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        refDatabaseNotif.child(user_id_logged).removeEventListener(notifListener);
    }

    /**
     * Re-reads the whole node for the changed category. The profile badge shows visits plus
     * ratings, and is visible while that sum is above 0.
     */
    private void updateBadge(final String notif_category){

        // Reads the whole node, not just the changed child, because the profile badge needs the
        // sibling count too. For example, visits changing to 2 with 3 ratings gives 5.
        refDatabaseNotif.child(user_id_logged).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                int counter = dataSnapshot.child(notif_category).getValue(int.class);
                boolean flagVisible;

                if(counter == 0) {
                    flagVisible = false;
                }
                else{
                    flagVisible = true;
                }

                // Keys are matched against the AMain_ strings; a key matching none of the three
                // leaves both badges unchanged.
                if (notif_category.equals(getString(R.string.AMain_chat))) {
                    badge_chat.setNumber(counter);
                    badge_chat.setVisible(flagVisible);
                }
                else if (notif_category.equals(getString(R.string.AMain_visits))) {
                    int current_ratings = dataSnapshot.child(getString(R.string.FirebaseDB_notif_ratings)).getValue(int.class);
                    counter = counter + current_ratings;
                    badge_profile.setNumber(counter);
                    badge_profile.setVisible(counter > 0);
                }
                else if (notif_category.equals(getString(R.string.AMain_ratings))) {
                    int current_visits = dataSnapshot.child(getString(R.string.FirebaseDB_notif_visits)).getValue(int.class);
                    counter = counter + current_visits;
                    badge_profile.setNumber(counter);
                    badge_profile.setVisible(counter > 0);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }
        });
    }

    private void registerToken(){
        // Scoped to the activity, so the token write is skipped if the activity stops before the
        // lookup succeeds.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String token = instanceIdResult.getToken();
                refDatabaseNotif.child(user_id_logged).child(getString(R.string.FirebaseDB_notif_token)).setValue(token);
            }
        });
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navListener =  new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

            Fragment selectedFragment = null;

            // Only acts when the tapped item differs from current_fragment_id.
            if(current_fragment_id != menuItem.getItemId()) {

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                switch (menuItem.getItemId()) {

                    case R.id.nav_home:
                        // Every tab is a top-level screen, so each case resets level_zero.
                        level_zero = true;
                        selectedFragment = new HomeFragment();
                        break;

                    case R.id.nav_fav:
                        level_zero = true;
                        selectedFragment = new FavouritesFragment();
                        break;

                    case R.id.nav_chat:
                        level_zero = true;
                        selectedFragment = new ChatFragment();
                        break;

                    case R.id.nav_profile:
                        level_zero = true;
                        selectedFragment = new MyProfileFragment();
                        break;
                }

                // Home pops every back-stack entry to reveal the root HomeFragment from onCreate
                // instead of committing a new one.
                if (menuItem.getItemId() == R.id.nav_home) { //if back to main screen, empty backstack
                    emptyBackStack();
                } else {
                    // The first pair animates going forward and the second pair animates popping
                    // back.
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right); // set animation
                    transaction.replace(R.id.main_container, selectedFragment);
                    // Each tab switch is pushed, so back returns to the previously shown tab.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
            // Returning true marks the item as selected in the bar.
            return true;
        }
    };

    public void closeKeyBoard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * px = dp × density, so 150 dp at density 3.0 gives 450 px.
     */
    public float dpTopx(Context ctx, float dp){
        return dp * ctx.getResources().getDisplayMetrics().density;
    }

    private void emptyBackStack(){

        FragmentManager fm = getSupportFragmentManager();
        // The count is read once before the loop because each popBackStackImmediate lowers it; the
        // loop pops every entry synchronously.
        int backStackEntryCount = fm.getBackStackEntryCount();
        for(int i = 0; i < backStackEntryCount; ++i) {
            fm.popBackStackImmediate();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the tutorial overlay is visible.
        if(tutorial_background.getVisibility() == View.GONE) {
            // The default handling pops one entry or finishes the activity first, and only then
            // are any remaining entries cleared at top level.
            super.onBackPressed();
            if(level_zero) { // at top level, empty the back stack
                emptyBackStack();
            }else{
                // On a deeper screen, isReturnedToLevelZero decides whether this back press counts
                // as reaching top level again.
                if(isReturnedToLevelZero) {
                    level_zero = true;
                }
            }
        }
    }
}
