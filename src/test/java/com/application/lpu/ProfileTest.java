/*
 * Exercises the screens that show another user's profile, ratings, favourites and the mail form.
 * Setup seeds the database with a signed-in account, four users with coordinates, and two job
 * offers of the viewed user. It also adds each offer's stored average and vote count, a phone
 * number and two reviews of the plumbing job, then starts MainActivity. Each test opens a fragment
 * through open() or the bottom navigation and acts on its views or dialogs. It runs queued work
 * with idle() and checks both the screen and the stored paths.
 */
package com.application.lpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Another user's profile, ratings, favourites, mail to a user. */
public class ProfileTest extends AppTest {

    /**
     * ME is the signed-in user; BOB owns the jobs that are viewed, rated, dialled and favourited.
     */
    private static final String ME = "me@example.com", BOB = "bob@example.com";
    /**
     * Built only after seeding, so its first loads already see the data.
     */
    private MainActivity main;

    @Before
    public void bobOffersTwoJobs() throws Exception {
        tutorialsSeen();
        account(ME, "secret1");
        user(ME, "Mia", "Rossi", 45.4642, 9.19);
        user(BOB, "Bob", "Builder", 45.5845, 9.2744);
        user("carl@example.com", "Carl", "C", 45.5, 9.2);
        user("dan@example.com", "Dan", "D", 45.5, 9.2);
        // Each offer stores its price text, average and number of votes: plumbing starts at 3.0
        // over 2 votes, painting at 0.0 over 0.
        offer(BOB, "job_plumber", "10 €/h", 3.0, 2);
        offer(BOB, "job_painter", "12 €/h", 0.0, 0);
        write(string(R.string.FirebaseDB_user) + "/" + key(BOB) + "/" + string(R.string.FirebaseDB_user_phone), "+39 02 123456");
        // Timestamps are seconds since the epoch and 86400 seconds is one day, so this review is
        // three days old and the next one day old.
        review("carl@example.com", 4, "Good work", System.currentTimeMillis() / 1000 - 86400 * 3);
        review("dan@example.com", 2, "Late", System.currentTimeMillis() / 1000 - 86400);
        // idle() lets the activity's first loads and fragment commits finish before any test acts.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * Stores one review of the owner's plumbing job under the reviewer's key, with the timestamp
     * written as a string of epoch seconds.
     */
    private static void review(String by, int score, String comment, long timestamp) {
        write(string(R.string.FirebaseDB_rating) + "/" + key(BOB) + "/job_plumber/" + key(by), Map.of(
                string(R.string.FirebaseDB_rating_score), score,
                string(R.string.FirebaseDB_rating_comment), comment,
                string(R.string.FirebaseDB_rating_timestamp), String.valueOf(timestamp)));
    }

    /**
     * The arguments are set before the commit because the fragment reads them when it is created;
     * a null key2 adds only one. The transaction goes on the back stack so a back press returns to
     * the previous screen, and idle() runs the commit.
     */
    private Fragment open(Fragment fragment, String key, String value, String key2, String value2) {
        Bundle args = new Bundle();
        args.putString(key, value);
        if (key2 != null) args.putString(key2, value2);
        fragment.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).addToBackStack(null).commit();
        idle();
        return fragment;
    }

    private OpenProfileFragment openBob() {
        return (OpenProfileFragment) open(new OpenProfileFragment(), "KEY", key(BOB), null, null);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * Reads an integer at a database path; the result is null when nothing is stored there.
     */
    private static Integer number(String path) {
        return read(path).getValue(int.class);
    }

    /**
     * Opening the profile shows the full name and a place of city, region and country, lists both
     * jobs, and raises the visit and total visit counters from nothing to 1. Row 0 of the job list
     * is the painting job, whose ratings screen opens on tap.
     */
    @Test
    public void anotherProfileShowsItsDataJobsAndCountsTheVisit() throws Exception {
        OpenProfileFragment profile = openBob();
        assertEquals("Bob Builder", text(profile, R.id.txt_namesurname));
        assertEquals("Milan, Lombardy\nItaly", text(profile, R.id.txt_geoposition));
        RecyclerView jobs = profile.getView().findViewById(R.id.list_jobs_profile_open);
        assertEquals(2, jobs.getAdapter().getItemCount());
        String counters = string(R.string.FirebaseDB_notif) + "/" + key(BOB) + "/";
        assertEquals(Integer.valueOf(1), number(counters + string(R.string.FirebaseDB_notif_visits)));
        assertEquals(Integer.valueOf(1), number(counters + string(R.string.FirebaseDB_notif_totvisits)));

        HomeTest.click(jobs, 0);
        RatingFragment ratings = (RatingFragment) shown(main);
        assertEquals(string(R.string.job_painter), text(ratings, R.id.txt_jobdescription_rating));
    }

    @Test
    public void placesWithoutTheAppLanguageFallBackAndNoPlaceShowsNoOtherOne() throws Exception {
        String users = string(R.string.FirebaseDB_user) + "/", location = "/" + string(R.string.FirebaseDB_user_location);
        // City and country get only default and it entries, so the English text shown comes from
        // the default entry: Milan - Italy in the favourites row.
        write(users + key(BOB) + location + "/" + string(R.string.FirebaseDB_user_location_city), Map.of("default", "Milan", "it", "Milano"));
        write(users + key(BOB) + location + "/" + string(R.string.FirebaseDB_user_location_country), Map.of("default", "Italy", "it", "Italia"));
        // Writing null removes the second favourite's location, whose row must then show no Milan.
        write(users + "carl@example,com" + location, null);
        write(users + key(ME) + "/" + string(R.string.FirebaseDB_user_favor) + "/" + key(BOB), true);
        write(users + key(ME) + "/" + string(R.string.FirebaseDB_user_favor) + "/carl@example,com", true);
        main.bottomNav.setSelectedItemId(R.id.nav_fav);
        RecyclerView list = shown(main).getView().findViewById(R.id.list_users_found_fav);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Milan - Italy", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_jobcity_user_found)).getText().toString());
        assertFalse(((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_jobcity_user_found)).getText().toString().contains("Milan"));
        HomeTest.click(list, 0);
        // Opening the first row shows city, region and country on separate lines, the country
        // after a newline.
        assertEquals("Milan, Lombardy\nItaly", text(shown(main), R.id.txt_geoposition));
    }

    @Test
    public void aPictureThatFailsToLoadStillLetsTheScreensIn() throws Exception {
        write(string(R.string.FirebaseDB_user) + "/" + key(BOB) + "/" + string(R.string.FirebaseDB_user_pic), "file:///missing/picture.jpg");
        for (Fragment fragment : new Fragment[]{new OpenProfileFragment(), new RatingFragment()}) {
            Bundle args = new Bundle();
            args.putString("KEY", key(BOB));
            args.putString("USER_ID", key(BOB));
            args.putString("JOB_DESCRIPTION", "job_plumber");
            fragment.setArguments(args);
            main.getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                    .replace(R.id.main_container, fragment).addToBackStack(null).commit();
            idle();
            waitFor(() -> fragment.getView().getAlpha() == 1f);
        }
    }

    @Test
    public void theFavouriteToggleIsWrittenOnBothUsers() {
        OpenProfileFragment profile = openBob();
        View star = profile.getView().findViewById(R.id.btn_select_favourite);
        String mine = string(R.string.FirebaseDB_user) + "/" + key(ME) + "/" + string(R.string.FirebaseDB_user_favor) + "/" + key(BOB);
        String his = string(R.string.FirebaseDB_user) + "/" + key(BOB) + "/" + string(R.string.FirebaseDB_user_followers) + "/" + key(ME);
        star.performClick();
        idle();
        assertEquals(Boolean.TRUE, read(mine).getValue(Boolean.class));
        assertEquals(Boolean.TRUE, read(his).getValue(Boolean.class));
        star.performClick();
        idle();
        assertFalse(read(mine).exists());
        assertFalse(read(his).exists());
    }

    @Test
    public void contactButtonsOpenMailChatAndTheDialler() {
        OpenProfileFragment profile = openBob();
        profile.getView().findViewById(R.id.btn_email).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(MailActivity.class.getName(), mail.getComponent().getClassName());
        assertEquals(key(BOB), mail.getStringExtra("USER_ID"));

        profile.getView().findViewById(R.id.btn_phone).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        profile.getView().findViewById(R.id.btn_phone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+39 02 123456", dial.getData().toString());

        String myChatCounter = string(R.string.FirebaseDB_notif) + "/" + key(ME) + "/" + string(R.string.FirebaseDB_notif_chat);
        // One unread message from Bob and one from someone else
        write(myChatCounter, 2);
        write(string(R.string.FirebaseDB_chat_key) + "/" + key(ME) + "/" + key(BOB) + "/" + string(R.string.FirebaseDB_chat_key_myunread), 1);
        // Opening the chat passes the owner's key as KEY_CHAT and lowers the viewer's chat counter
        // by that conversation's unread count: 2 minus 1 leaves 1.
        profile.getView().findViewById(R.id.btn_chat).performClick();
        assertEquals(key(BOB), shown(main).getArguments().getString("KEY_CHAT"));
        assertEquals(Integer.valueOf(1), number(myChatCounter));
    }

    @Test
    public void aProfileWithoutPhoneWarns() {
        write(string(R.string.FirebaseDB_user) + "/" + key(BOB) + "/" + string(R.string.FirebaseDB_user_phone), null);
        OpenProfileFragment profile = openBob();
        profile.getView().findViewById(R.id.btn_phone).performClick();
        assertEquals(string(R.string.FOpenProf_warning), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Opens the ratings of the given owner's plumbing job with both arguments RatingFragment
     * reads.
     */
    private RatingFragment ratings(String owner) {
        return (RatingFragment) open(new RatingFragment(), "USER_ID", key(owner), "JOB_DESCRIPTION", "job_plumber");
    }

    @Test
    public void ratingsListNewestFirstWithCountsAndAverage() throws Exception {
        RatingFragment ratings = ratings(BOB);
        RecyclerView list = ratings.getView().findViewById(R.id.list_rating);
        assertTrue(reviewer(list, 0).endsWith("Dan D"));
        assertTrue(reviewer(list, 1).endsWith("Carl C"));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("1", text(ratings, R.id.txt_ratingNrs4));
        assertEquals("1", text(ratings, R.id.txt_ratingNrs2));
        assertEquals("0", text(ratings, R.id.txt_ratingNrs5));
        assertEquals("3.0 / 5.0", text(ratings, R.id.txt_global_rating));
        assertEquals(string(R.string.AdJob_votes, 2), text(ratings, R.id.txt_nr_of_rating));
    }

    /** The date and name line of a review row. */
    private static String reviewer(RecyclerView list, int position) throws InterruptedException {
        // Clicks the row first, then reads that holder's info line; callers match only its end,
        // the reviewer's full name.
        HomeTest.click(list, position);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txt_info_ratingcomment)).getText().toString();
    }

    /**
     * Opens the add dialog, fills comment and stars and confirms. It returns the dialog so a
     * caller can check whether it stayed open after a refused input.
     */
    private AlertDialog addReview(RatingFragment ratings, String comment, float stars) {
        ratings.getView().findViewById(R.id.btn_add_rating).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_rating_comment)).setText(comment);
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(stars);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    @Test
    public void aReviewIsAddedOnceAndRaisesTheOwnersCounters() throws Exception {
        RatingFragment ratings = new RatingFragment();
        Bundle args = new Bundle();
        args.putString("USER_ID", key(BOB));
        args.putString("JOB_DESCRIPTION", "job_plumber");
        ratings.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, ratings).commitNow();
        // Nothing to add to before the ratings are loaded
        ratings.getView().findViewById(R.id.btn_add_rating).performClick();
        assertNull(ShadowAlertDialog.getLatestDialog());
        idle();

        AlertDialog refused = addReview(ratings, " ", 5);
        assertEquals(string(R.string.FRating_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isShowing());
        ((EditText) refused.findViewById(R.id.txt_rating_comment)).setText("Great");
        ((RatingBar) refused.findViewById(R.id.rating_bar)).setRating(0);
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(refused.isShowing());
        refused.dismiss();

        addReview(ratings, "Great", 5);
        String job = string(R.string.FirebaseDB_rating) + "/" + key(BOB) + "/job_plumber/";
        assertEquals(Integer.valueOf(5), number(job + key(ME) + "/" + string(R.string.FirebaseDB_rating_score)));
        assertEquals(11.0 / 3, read(job + string(R.string.FirebaseDB_rating_rating)).getValue(Double.class), 1e-9);
        assertEquals(Integer.valueOf(3), number(job + string(R.string.FirebaseDB_rating_nr)));
        assertEquals(Integer.valueOf(1), number(string(R.string.FirebaseDB_notif) + "/" + key(BOB) + "/" + string(R.string.FirebaseDB_notif_ratings)));
        assertEquals("1", text(ratings, R.id.txt_ratingNrs5));
        assertEquals(string(R.string.AdJob_votes, 3), text(ratings, R.id.txt_nr_of_rating));
        assertTrue(reviewer(ratings.getView().findViewById(R.id.list_rating), 0).endsWith("Mia Rossi"));

        ratings.getView().findViewById(R.id.btn_add_rating).performClick();
        assertEquals(string(R.string.FRating_warning2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneRecentReviewOfOnesOwnCanBeEdited() throws Exception {
        review(ME, 5, "Great", System.currentTimeMillis() / 1000 - 60);
        RatingFragment ratings = ratings(BOB);
        RecyclerView list = ratings.getView().findViewById(R.id.list_rating);
        HomeTest.click(list, 1);
        RecyclerView.ViewHolder mine = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder older = list.findViewHolderForAdapterPosition(1);
        assertEquals(View.VISIBLE, mine.itemView.findViewById(R.id.btn_edit_rating).getVisibility());
        assertEquals(View.GONE, older.itemView.findViewById(R.id.btn_edit_rating).getVisibility());

        mine.itemView.findViewById(R.id.btn_edit_rating).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String job = string(R.string.FirebaseDB_rating) + "/" + key(BOB) + "/job_plumber/";
        assertEquals(Integer.valueOf(2), number(job + key(ME) + "/" + string(R.string.FirebaseDB_rating_score)));
        assertEquals(8.0 / 3, read(job + string(R.string.FirebaseDB_rating_rating)).getValue(Double.class), 1e-9);
        assertEquals("2", text(ratings, R.id.txt_ratingNrs2));
        assertEquals("0", text(ratings, R.id.txt_ratingNrs5));
        assertEquals("2.7 / 5.0", text(ratings, R.id.txt_global_rating));
    }

    @Test
    public void nobodyReviewsTheirOwnJob() {
        offer(ME, "job_plumber", "5 €/h", 0.0, 0);
        RatingFragment ratings = (RatingFragment) open(new RatingFragment(), "USER_ID", key(ME), "JOB_DESCRIPTION", "job_plumber");
        assertEquals(View.INVISIBLE, ratings.getView().findViewById(R.id.btn_add_rating).getVisibility());
    }

    @Test
    public void favouritesAreListedRemovedAfterConfirmationAndOpened() throws Exception {
        openBob().getView().findViewById(R.id.btn_select_favourite).performClick();
        idle();
        main.bottomNav.setSelectedItemId(R.id.nav_fav);
        FavouritesFragment favourites = (FavouritesFragment) shown(main);
        RecyclerView list = favourites.getView().findViewById(R.id.list_users_found_fav);
        HomeTest.click(list, 0);
        assertEquals(key(BOB), shown(main).getArguments().getString("KEY"));

        main.onBackPressed();
        favourites = (FavouritesFragment) shown(main);
        list = favourites.getView().findViewById(R.id.list_users_found_fav);
        HomeTest.click(list, 0);
        main.onBackPressed();
        favourites = (FavouritesFragment) shown(main);
        list = favourites.getView().findViewById(R.id.list_users_found_fav);
        idle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Bob Builder", ((TextView) row.findViewById(R.id.txt_namesurname_user_found)).getText().toString());
        row.findViewById(R.id.btn_remove_favourite).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(read(string(R.string.FirebaseDB_user) + "/" + key(BOB) + "/" + string(R.string.FirebaseDB_user_followers) + "/" + key(ME)).exists());
    }

    @Test
    public void mailToAUserCarriesAddressSubjectAndText() {
        MailActivity mail = Robolectric.buildActivity(MailActivity.class,
                new Intent().putExtra("USER_ID", key(BOB))).setup().get();
        assertEquals(BOB, ((TextView) mail.findViewById(R.id.txt_mail_to)).getText().toString());
        ((EditText) mail.findViewById(R.id.txt_mail_subject)).setText("plumbing");
        ((EditText) mail.findViewById(R.id.txt_mail_content)).setText("Are you free on Monday?");
        mail.findViewById(R.id.btn_send_mail).performClick();
        Intent sent = shadowOf(mail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals(BOB, sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(string(R.string.app_name) + " plumbing", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Are you free on Monday?", sent.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        mail.findViewById(R.id.btn_send_mail).performClick();
        assertEquals(string(R.string.AMail_client_warning), ShadowToast.getTextOfLatestToast());
    }
}
