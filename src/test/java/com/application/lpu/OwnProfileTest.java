/*
 * Robolectric tests for the signed-in user's own profile. A static setup seeds an account with a
 * location, a phone number and two job offers, one unrated, then builds MainActivity; helpers open
 * the profile tab and click drawer groups by position. Tests check the shown fields, the
 * expandable description, the picture-loading spinners, and the drawer's visit and rating
 * counters. They also check the settings, help, info and logout entries by reading back
 * SharedPreferences, database paths, toasts and started intents. Drawer group 0 holds the
 * notification counters, and groups 1 to 4 open settings, help, info and logout in that order.
 */
package com.application.lpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Own profile with its drawer, settings, help, info, logout. */
public class OwnProfileTest extends AppTest {

    static final String ME = "me@example.com";
    private MainActivity main;

    @Before
    public void open() throws Exception {
        main = signedInWithTwoJobs();
    }

    /**
     * Static and returns the built activity, so it needs no test instance. Every write comes
     * before the activity is built, so its first reads see them.
     */
    static MainActivity signedInWithTwoJobs() throws Exception {
        tutorialsSeen();
        account(ME, "secret1");
        user(ME, "Mia", "Rossi", 45.4642, 9.19);
        offer(ME, "job_plumber", "10 €/h", 4.5, 2);
        // The tutor offer has zero for both numbers, the unrated case.
        offer(ME, "job_tutor", "20 €/h", 0.0, 0);
        write(path(R.string.FirebaseDB_user, R.string.FirebaseDB_user_phone), "+39 02 99");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Joins the root, the account key and each given name with slashes, every name read from
     * string resources. path(FirebaseDB_notif, FirebaseDB_notif_visits) gives the notification
     * root, the key and the visits name.
     */
    static String path(int root, int... keys) {
        StringBuilder path = new StringBuilder(string(root) + "/" + key(ME));
        for (int key : keys) path.append("/").append(string(key));
        return path.toString();
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    static MyProfileFragment profile(MainActivity main) {
        // Selecting the tab swaps in the profile fragment, which is then read back as the one
        // shown.
        main.bottomNav.setSelectedItemId(R.id.nav_profile);
        return (MyProfileFragment) shown(main);
    }

    private MyProfileFragment profile() {
        return profile(main);
    }

    @Test
    public void theOwnProfileShowsTheDataAndTheJobsWithRatings() throws Exception {
        String longText = "I fix pipes. ".repeat(30);
        write(path(R.string.FirebaseDB_user, R.string.FirebaseDB_user_descr), longText);
        MyProfileFragment profile = profile();
        assertEquals("Mia Rossi", text(profile, R.id.txt_namesurname1));
        assertEquals(ME, text(profile, R.id.txt_email));
        assertEquals("+39 02 99", text(profile, R.id.txt_phone));
        assertEquals(string(R.string.FMyProf_status_public), text(profile, R.id.txt_status_profile));
        RecyclerView jobs = profile.getView().findViewById(R.id.list_jobs_profile);
        // Both offers are listed, including the unrated one.
        assertEquals(2, jobs.getAdapter().getItemCount());
        View plumber = jobs.findViewHolderForAdapterPosition(0).itemView;
        // The plumber offer at position 0 shows its vote count of 2.
        assertEquals(string(R.string.AdJob_votes, 2), ((TextView) plumber.findViewById(R.id.txt_ratingnrs_item_profile)).getText().toString());

        // A long description is trimmed behind "read more", which expands it
        TextView description = profile.getView().findViewById(R.id.txt_descr1);
        // The trimmed text must end in the toggle label and be shorter than the original.
        assertTrue(description.getText().toString().endsWith("read more"));
        assertTrue(description.getText().length() < longText.length());
        // A click expands it to the full text followed by "read less".
        description.performClick();
        assertTrue(description.getText().toString().startsWith(longText));
        assertTrue(description.getText().toString().endsWith("read less"));
    }

    @Test
    public void aPictureThatFailsToLoadLeavesNoSpinner() throws Exception {
        // A URI to a file that does not exist makes the picture load fail.
        write(path(R.string.FirebaseDB_user, R.string.FirebaseDB_user_pic), "file:///missing/picture.jpg");
        MyProfileFragment profile = profile();
        // Both waits need the spinners to reach GONE, first on the profile and then on the edit
        // screen.
        waitFor(() -> profile.getView().findViewById(R.id.progress_wheel_myprofile).getVisibility() == View.GONE);
        profile.getView().findViewById(R.id.btn_edit).performClick();
        waitFor(() -> shown(main) instanceof MyProfileEditFragment);
        View edit = shown(main).getView();
        waitFor(() -> edit.findViewById(R.id.progress_wheel_edit_loading).getVisibility() == View.GONE);
    }

    @Test
    public void theDrawerShowsVisitsAndRatingsAndClearsThemOnceSeen() throws Exception {
        // Two new visits out of five in total, and one new rating.
        write(path(R.string.FirebaseDB_notif, R.string.FirebaseDB_notif_visits), 2);
        write(path(R.string.FirebaseDB_notif, R.string.FirebaseDB_notif_totvisits), 5);
        write(path(R.string.FirebaseDB_notif, R.string.FirebaseDB_notif_ratings), 1);
        // Rebuilt after the writes so the new activity reads these counters.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyProfileFragment profile = profile();
        // New counters show the profile's badge.
        assertEquals(View.VISIBLE, profile.getView().findViewById(R.id.badge_notif_myprofile).getVisibility());
        profile.getView().findViewById(R.id.btn_options).performClick();
        ExpandableListView menu = profile.getView().findViewById(R.id.expandable_list);
        idle();
        // Clicking group 0 expands it, so its visits and ratings rows appear as list children 1
        // and 2.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idle();
        View visits = menu.getChildAt(1), ratings = menu.getChildAt(2);
        assertEquals(string(R.string.FMyProf_drawermenu_Visits), ((TextView) visits.findViewById(R.id.lblListSub)).getText().toString());
        // The total, 5, and the new counts, 2 and 1, fill separate labels.
        assertEquals("5", ((TextView) visits.findViewById(R.id.ListSub_Notifcounter)).getText().toString());
        assertEquals(string(R.string.Ad_ExpandableList_new_notif_counter, 2), ((TextView) visits.findViewById(R.id.ListSub_Notifcounter_new)).getText().toString());
        assertEquals(string(R.string.Ad_ExpandableList_new_ratings_counter, 1), ((TextView) ratings.findViewById(R.id.ListSub_Notifcounter_new)).getText().toString());

        // Clicking group 0 again closes it and marks the counters as seen.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idle();
        // New visits and ratings are reset to 0, while the total stays at 5.
        assertEquals(Integer.valueOf(0), read(path(R.string.FirebaseDB_notif, R.string.FirebaseDB_notif_visits)).getValue(int.class));
        assertEquals(Integer.valueOf(0), read(path(R.string.FirebaseDB_notif, R.string.FirebaseDB_notif_ratings)).getValue(int.class));
        assertEquals(Integer.valueOf(5), read(path(R.string.FirebaseDB_notif, R.string.FirebaseDB_notif_totvisits)).getValue(int.class));
        // The badge becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, profile.getView().findViewById(R.id.badge_notif_myprofile).getVisibility());
    }

    /** Opens the drawer's item at the given group position. */
    private Fragment drawer(int group) {
        MyProfileFragment profile = profile();
        profile.getView().findViewById(R.id.btn_options).performClick();
        idle();
        ExpandableListView menu = profile.getView().findViewById(R.id.expandable_list);
        // The group position doubles as child index and id, which holds only while no group above
        // it is expanded.
        menu.performItemClick(menu.getChildAt(group), group, group);
        return shown(main);
    }

    @Test
    public void theDrawerOpensSettingsHelpAndInfo() {
        assertTrue(drawer(1) instanceof SettingFragment);
        main.onBackPressed();
        assertTrue(drawer(2) instanceof HelpFragment);
        main.onBackPressed();
        Fragment info = drawer(3);
        // Info shows the version "1.0" through its format string.
        assertEquals(string(R.string.info_version, "1.0"), text(info, R.id.txt_info_version));
    }

    @Test
    public void logoutSignsOutAndReturnsToSignIn() {
        drawer(4);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Logout sets the push token to an empty string instead of removing it.
        assertEquals("", read(path(R.string.FirebaseDB_notif, R.string.FirebaseDB_notif_token)).getValue(String.class));
        // LoginPage must be the next started activity, and main must be finishing.
        next(main, LoginPage.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsKeepPrivacySortDistanceAndUnits() {
        Fragment settings = drawer(1);
        Switch privacy = settings.getView().findViewById(R.id.swich_privacy);
        // Checked means public, matching the status shown on the profile.
        assertTrue(privacy.isChecked());
        privacy.setChecked(false);
        idle();
        // Unchecking writes the status as false.
        assertEquals(Boolean.FALSE, read(path(R.string.FirebaseDB_user, R.string.FirebaseDB_user_status)).getValue(Boolean.class));

        RadioGroup sorts = settings.getView().findViewById(R.id.radio_group_filters);
        sorts.check(sorts.getChildAt(2).getId());
        // Sort buttons store their position, so child 2 saves FILTER as 2.
        assertEquals(2, main.sharedPref.getInt("FILTER", 0));
        ((SeekBar) settings.getView().findViewById(R.id.seekBar)).setProgress(40);
        // The seek bar's progress is stored as it is, 40.
        assertEquals(40, main.sharedPref.getInt("MAXDIST", 0));
        ((RadioGroup) settings.getView().findViewById(R.id.radio_group_units)).check(R.id.radio_btn_mi);
        assertEquals("mi", main.sharedPref.getString("UNIT", ""));
        // Choosing miles stores the factor 0.621371 next to the unit name.
        assertEquals(0.621371f, main.sharedPref.getFloat("UNIT_FACTOR", 0), 1e-6);
        // The label shows 40 with the new unit.
        assertEquals(string(R.string.FSettings_seekbar, 40, "mi"), text(settings, R.id.txt_max_distance));

        settings.getView().findViewById(R.id.txt_change_password).performClick();
        idle();
        // Tapping change password shows a toast naming the account's email.
        assertEquals(string(R.string.ALogin_warning2, ME), ShadowToast.getTextOfLatestToast());
        settings.getView().findViewById(R.id.txt_open_settings).performClick();
        // Opening device settings starts the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        main.onBackPressed();
        // Reopened settings restore sort 2 from preferences.
        assertEquals(sorts.getChildAt(2).getId(), ((RadioGroup) drawer(1).getView().findViewById(R.id.radio_group_filters)).getCheckedRadioButtonId());
    }

    @Test
    public void aProfileWithoutLocationCannotBePublic() {
        // The location is removed and the profile made private before settings open.
        write(path(R.string.FirebaseDB_user, R.string.FirebaseDB_user_location), null);
        write(path(R.string.FirebaseDB_user, R.string.FirebaseDB_user_status), false);
        Switch privacy = drawer(1).getView().findViewById(R.id.swich_privacy);
        privacy.setChecked(true);
        // Going public without a location is refused with a warning toast; the switch flips back
        // and the status stays false.
        assertEquals(string(R.string.FSettings_warning), ShadowToast.getTextOfLatestToast());
        assertFalse(privacy.isChecked());
        assertEquals(Boolean.FALSE, read(path(R.string.FirebaseDB_user, R.string.FirebaseDB_user_status)).getValue(Boolean.class));
    }

    @Test
    public void deletingTheAccountRemovesItsDataAndSignsOut() {
        Fragment settings = drawer(1);
        settings.getView().findViewById(R.id.btn_delete_account).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming runs the deletion; the idle lets the removals and the sign-out finish.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The account's user, rating and notification nodes are all removed.
        assertFalse(read(string(R.string.FirebaseDB_user) + "/" + key(ME)).exists());
        assertFalse(read(string(R.string.FirebaseDB_rating) + "/" + key(ME)).exists());
        assertFalse(read(string(R.string.FirebaseDB_notif) + "/" + key(ME)).exists());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        next(main, LoginPage.class);
        // Signing in again with the old password leaves no current user, so the login is gone too.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(ME, "secret1");
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void helpMailsSupportAndTurnsTheTutorialOn() {
        Fragment help = drawer(2);
        ((EditText) help.getView().findViewById(R.id.txt_help)).setText("How do I add a job?");
        help.getView().findViewById(R.id.btn_send_help).performClick();
        // The started intent is a chooser that wraps the mail intent in EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(string(R.string.General_help_email_support), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The body starts with the account key and a colon.
        assertEquals(key(ME) + ": How do I add a job?", mail.getStringExtra(Intent.EXTRA_TEXT));
        idle();

        help = drawer(2);
        Switch tutorial = help.getView().findViewById(R.id.swich_tutorial);
        assertFalse(tutorial.isChecked());
        tutorial.setChecked(true);
        // Switching on sets the activity's flag at once.
        assertTrue(main.tutorial_enabled);
        // With checkActivities on, Robolectric throws when no activity can handle an intent, so
        // the next send shows the no-mail-client toast.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        help.getView().findViewById(R.id.btn_send_help).performClick();
        assertEquals(string(R.string.AMail_client_warning), ShadowToast.getTextOfLatestToast());
    }
}
