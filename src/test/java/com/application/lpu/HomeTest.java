/*
 * Robolectric tests for finding people from the home screen. The @Before method seeds a signed-in
 * account and several plumber offers at chosen coordinates, then builds MainActivity so its first
 * loads see that data. Tests click through the category and job lists, the filter dialog, the
 * search box, its submitted results and the users-by-job screen, then read each adapter's rows as
 * ids. Expected lists are compared in exact order, so they pin down the sort, distance, privacy
 * and paging rules and where the ad row lands. Row ids carry a comma where the email has a dot,
 * the same key form the paths written here use.
 */
package com.application.lpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Categories and their users, the home search with its results, users by job. */
public class HomeTest extends AppTest {

    /**
     * The signed-in account. Its own plumber offer, the cheapest at 1 €/h, is in no expected list,
     * so the price sort would show it if the caller were not left out.
     */
    private static final String ME = "me@example.com";
    private MainActivity main;

    @Before
    public void usersAroundMilan() throws Exception {
        tutorialsSeen();
        account(ME, "secret1");
        user(ME, "Mia", "Rossi", 45.4642, 9.19);
        offer(ME, "job_plumber", "1 €/h", 5.0, 9);
        user("near@example.com", "Ann", "Near", 45.5845, 9.2744);      // Monza, about 15 km
        offer("near@example.com", "job_plumber", "10 €/h", 4.0, 2);
        user("here@example.com", "Bea", "Here", 45.4642, 9.19);        // Milan, 0 km
        offer("here@example.com", "job_plumber", "30 €/h", 5.0, 1);
        user("mid@example.com", "Cal", "Mid", 45.6983, 9.6773);        // Bergamo, about 45 km
        offer("mid@example.com", "job_plumber", "20 €/h", 3.0, 4);
        user("hidden@example.com", "Dan", "Hidden", 45.47, 9.19);
        offer("hidden@example.com", "job_plumber", "5 €/h", 5.0, 3);
        // The hidden user sits inside every distance limit used here, but its status is written
        // false after its offer, so no expected list includes it.
        write(string(R.string.FirebaseDB_user) + "/hidden@example,com/" + string(R.string.FirebaseDB_user_status), false);
        user("far@example.com", "Ann", "Far", 41.9028, 12.4964);       // Rome, about 480 km
        offer("far@example.com", "job_plumber", "8 €/h", 5.0, 3);
        // The tutor offers another job, so the plumber lists skip it. It still matches a search
        // for the shared first name, as the nearest match at 0 km.
        user("tutor@example.com", "Ann", "Tutor", 45.4642, 9.19);
        offer("tutor@example.com", "job_tutor", "15 €/h", 4.5, 2);
        // setup() runs the activity up to resumed; the idle after it lets the first database
        // answers reach the views.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    static void click(RecyclerView list, int position) throws InterruptedException {
        // A row's holder exists only once the list has laid it out, so the wait guards against a
        // null holder. The idle after the click runs the navigation or query the click starts.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The user ids of a list's rows, "AD" for an ad row. */
    static List<String> rows(List<UsersFound> list) {
        List<String> ids = new ArrayList<>();
        // A row with no user id comes back as "LOADING", so a placeholder left behind by a page
        // shows up in the compared list instead of failing on null.
        for (UsersFound row : list) ids.add(row.getUserID() == null ? "LOADING" : row.getUserID().equals("AD_ITEM") ? "AD" : row.getUserID());
        return ids;
    }

    /** A user's scroll to the end; the window tells the scroll listeners on its next drawing. */
    static void scrollToBottom(android.view.ViewGroup scroll) {
        // The largest scroll offset is the content height minus the viewport height: content of
        // 2400 px in a 900 px view gives 1500.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        // Calls the observer's dispatcher by reflection so its listeners run now, since no frame
        // is drawn in these tests.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        idle();
    }

    static List<UsersFound> rowsOf(RecyclerView list) {
        // Reads the adapter's backing list field, which holds ad and placeholder rows as well as
        // users, whether or not they are bound on screen.
        return ((UsersFoundAdapterInfScroll) list.getAdapter()).array_list;
    }

    /** Opens the first category, then its job at the given position. */
    private HomeChildFragment openJob(int job) throws InterruptedException {
        HomeFragment home = (HomeFragment) shown(main);
        // In these tests, job 0 of this category lists plumbers and job 1 lists electricians.
        click(home.getView().findViewById(R.id.list_categories), 0);
        // Its enter transition waits for the category picture
        waitFor(() -> shown(main) instanceof HomeChildFragment);
        HomeChildFragment child = (HomeChildFragment) shown(main);
        RecyclerView jobs = child.getView().findViewById(R.id.list_subcategories);
        // Fails early if the job list changes size, since the tests pick jobs by position.
        assertEquals(3, jobs.getAdapter().getItemCount());
        click(jobs, job);
        return child;
    }

    private String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private void filter(Fragment fragment, int button, int sort, String distance) {
        fragment.getView().findViewById(button).performClick();
        // The dialog is fetched after the click because getLatestDialog returns the last dialog
        // shown.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        RadioGroup sorts = dialog.findViewById(R.id.radiogroup_sort_filters);
        // The sort is chosen by the radio button's child position, so the index follows the
        // buttons' order in the layout.
        sorts.check(sorts.getChildAt(sort).getId());
        ((EditText) dialog.findViewById(R.id.txt_maxDistance_search)).setText(distance);
        // Confirming applies both sort and distance; the idle lets the new query's answers refill
        // the list before the caller reads it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aCategoryShowsItsJobsAndThePeopleNearbyOfferingOne() throws Exception {
        HomeChildFragment child = openJob(0);
        RecyclerView users = child.getView().findViewById(R.id.list_users_found);
        // Nearest first; the caller, private users and those beyond 100 km are left out
        assertEquals(List.of("here@example,com", "near@example,com", "mid@example,com", "AD"), rows(rowsOf(users)));
        // The count leaves out the ad row and matches the three listed users.
        assertEquals(string(R.string.FHomeChild_usersfound, 3), text(child, R.id.txt_users_found));

        // Position 1 is the near user, the second nearest; the opened profile receives the clicked
        // row's id as its "KEY" argument.
        click(users, 1);
        OpenProfileFragment profile = (OpenProfileFragment) shown(main);
        assertEquals("near@example,com", profile.getArguments().getString("KEY"));
    }

    @Test
    public void theFilterDialogSortsByItsButtonsOrderAndLimitsTheDistance() throws Exception {
        HomeChildFragment child = openJob(0);
        RecyclerView users = child.getView().findViewById(R.id.list_users_found);
        // Sort 1 is cheapest first: near at 10, mid at 20, here at 30 €/h.
        filter(child, R.id.btn_search_filter_2, 1, "100");
        assertEquals(List.of("near@example,com", "mid@example,com", "here@example,com", "AD"), rows(rowsOf(users)));
        // Sort 2 is dearest first: 30, 20, then 10 €/h.
        filter(child, R.id.btn_search_filter_2, 2, "100");
        assertEquals(List.of("here@example,com", "mid@example,com", "near@example,com", "AD"), rows(rowsOf(users)));
        // Sort 3 gives here, near, mid, which is both the rating order 5.0, 4.0, 3.0 and the
        // distance order.
        filter(child, R.id.btn_search_filter_2, 3, "100");
        assertEquals(List.of("here@example,com", "near@example,com", "mid@example,com", "AD"), rows(rowsOf(users)));
        // Back on sort 0, distance first: 20 km keeps here at 0 km and near at about 15 km, and
        // drops mid at about 45 km.
        filter(child, R.id.btn_search_filter_2, 0, "20");
        assertEquals(List.of("here@example,com", "near@example,com", "AD"), rows(rowsOf(users)));
        // 1000 km also takes in far at about 480 km, last by distance; the private user and the
        // caller stay out.
        filter(child, R.id.btn_search_filter_2, 0, "1000");
        assertEquals(List.of("here@example,com", "near@example,com", "mid@example,com", "far@example,com", "AD"), rows(rowsOf(users)));
    }

    /** Thirteen electricians north of Milan, p10 the nearest, p22 the farthest. */
    private static void electricians() {
        // Latitude grows by i/1000 degree, so p10 sits 0.010° north of the caller and p22 0.022°,
        // about 1 to 2.5 km, all inside the default limit.
        for (int i = 10; i < 23; i++) {
            String email = "p" + i + "@example.com";
            user(email, "Pat", "N" + i, 45.4642 + i / 1000.0, 9.19);
            offer(email, "job_electrician", i + " €/h", 4.0, 1);
        }
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextPageOfTheStoredQuery() throws Exception {
        electricians();
        HomeChildFragment child = openJob(1);
        RecyclerView users = child.getView().findViewById(R.id.list_users_found);
        List<String> first = rows(rowsOf(users));
        // Ten users plus one ad row make up the first page of 11 rows.
        assertEquals(11, first.size());
        // In a full page the ad sits at index 5, after the first five users.
        assertEquals("AD", first.get(5));
        // The header counts all 13 matches, although only ten are loaded.
        assertEquals(string(R.string.FHomeChild_usersfound, 13), text(child, R.id.txt_users_found));

        ScrollView scroll = child.getView().findViewById(R.id.scrollView_homechild);
        // The scroll listener asks for the second page; the extra idle below lets its answers
        // arrive.
        scrollToBottom(scroll);
        idle();
        List<String> all = rows(rowsOf(users));
        // The remaining three users follow the first page, closed by their own ad row.
        assertEquals(List.of("p20@example,com", "p21@example,com", "p22@example,com", "AD"), all.subList(11, all.size()));
    }

    @Test
    public void aPageWhoseLastUserLostThePlaceStillEnds() throws Exception {
        electricians();
        // Path to p22's latitude; removing it leaves p22 without a full location when the next
        // page is read.
        String p22 = string(R.string.FirebaseDB_user) + "/p22@example,com/" + string(R.string.FirebaseDB_user_location)
                + "/" + string(R.string.FirebaseDB_user_location_lat);
        HomeChildFragment child = openJob(1);
        // Written after the first page is shown, and that page holds p10 to p19 only, so only the
        // second page meets the missing value.
        write(p22, null);
        scrollToBottom(child.getView().findViewById(R.id.scrollView_homechild));
        List<String> all = rows(rowsOf(child.getView().findViewById(R.id.list_users_found)));
        // The page lists the two users left and adds no ad row; the hidden progress bar shows the
        // load was ended rather than left waiting.
        assertEquals(List.of("p20@example,com", "p21@example,com"), all.subList(11, all.size()));
        assertEquals(View.GONE, child.getView().findViewById(R.id.progress_bar_home_child).getVisibility());

        // Restored so the users-by-job screen starts its query with p22 still placed, then removed
        // again before that screen's second page is read.
        write(p22, 45.4642 + 22 / 1000.0);
        UserListFragment list = usersOffering("job_electrician");
        write(p22, null);
        scrollToBottom(list.getView().findViewById(R.id.scroll_userfragment));
        all = rows(rowsOf(list.getView().findViewById(R.id.list_users_found)));
        assertEquals(List.of("p20@example,com", "p21@example,com"), all.subList(11, all.size()));
        assertEquals(View.GONE, list.getView().findViewById(R.id.progress_bar_userlist).getVisibility());
    }

    private UserListFragment usersOffering(String job) {
        // The job key goes in as the "RESEARCH_KEY" argument. The commit is asynchronous, so the
        // idle runs it and the first load before the method returns.
        android.os.Bundle args = new android.os.Bundle();
        args.putString("RESEARCH_KEY", job);
        UserListFragment list = new UserListFragment();
        list.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, list).commit();
        idle();
        return list;
    }

    /** The filter dialog's distance as shown, then confirmed as it is. */
    private String shownDistance(Fragment fragment, int button) {
        fragment.getView().findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Read before confirming, so this is the value the dialog opened with.
        String shown = ((EditText) dialog.findViewById(R.id.txt_maxDistance_search)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return shown;
    }

    @Test
    public void unratedOffersAreListedAndTheDistanceKeepsItsUnit() throws Exception {
        user("new@example.com", "Eva", "New", 45.4642, 9.19);
        // The job is written straight under the user as a bare price, with no rating numbers
        // beside it.
        write(string(R.string.FirebaseDB_user) + "/new@example,com/" + string(R.string.FirebaseDB_user_jobs) + "/job_plumber", "9 €/h");
        // With the mile factor, the default 100 km shows as 100 × 0.621371 = 62.1371, cut to "62".
        main.unit_factor = 0.621371f;
        main.myUnit = "mi";
        HomeChildFragment child = openJob(0);
        assertTrue(rows(rowsOf(child.getView().findViewById(R.id.list_users_found))).contains("new@example,com"));
        assertEquals("62", shownDistance(child, R.id.btn_search_filter_2));
        // A second opening must still show 62. If the confirmed 62 were taken as km and converted
        // again, it would drop to about 38.5.
        assertEquals("62", shownDistance(child, R.id.btn_search_filter_2));

        UserListFragment list = usersOffering("job_plumber");
        assertTrue(rows(rowsOf(list.getView().findViewById(R.id.list_users_found))).contains("new@example,com"));
        assertEquals("62", shownDistance(list, R.id.btn_search_filter));
        assertEquals("62", shownDistance(list, R.id.btn_search_filter));
    }

    @Test
    public void aJobDeselectedBeforeItsAnswerListsNobody() throws Exception {
        click(((HomeFragment) shown(main)).getView().findViewById(R.id.list_categories), 0);
        waitFor(() -> shown(main) instanceof HomeChildFragment);
        HomeChildFragment child = (HomeChildFragment) shown(main);
        RecyclerView jobs = child.getView().findViewById(R.id.list_subcategories);
        waitFor(() -> jobs.findViewHolderForAdapterPosition(0) != null);
        View job = jobs.findViewHolderForAdapterPosition(0).itemView;
        // The two clicks turn the job on and off before any answer is handled, because the only
        // idle comes after the second click.
        job.performClick();
        job.performClick();
        idle();
        // Answers for the first click arrive after the deselect and must not fill the list.
        assertTrue(rowsOf(child.getView().findViewById(R.id.list_users_found)).isEmpty());
    }

    @Test
    public void theSearchBoxHintsJobsAndPeopleByName() throws Exception {
        HomeFragment home = (HomeFragment) shown(main);
        SearchView search = home.getView().findViewById(R.id.searchview_subcategory);
        // Typing without submitting only refreshes the hint lists.
        search.setQuery("plumb", false);
        idle();
        RecyclerView jobs = home.getView().findViewById(R.id.hint_list);
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.text_divider_jobs).getVisibility());
        // The first job hint is the plumber; it opens the users-by-job screen with that job as its
        // key and title.
        click(jobs, 0);
        UserListFragment list = (UserListFragment) shown(main);
        assertEquals("job_plumber", list.getArguments().getString("RESEARCH_KEY"));
        assertEquals(string(R.string.job_plumber), text(list, R.id.txt_users_found_title));

        main.onBackPressed();
        // Back shows a new home fragment, so its views are looked up again.
        home = (HomeFragment) shown(main);
        search = home.getView().findViewById(R.id.searchview_subcategory);
        // An emptied box drops the answers still coming for the earlier text
        search.setQuery("ann", false);
        while (home.arr_hints_users.isEmpty()) shadowOf(Looper.getMainLooper()).runOneTask();
        search.setQuery("", false);
        idle();
        assertTrue(home.arr_hints_users.isEmpty());

        search.setQuery("ann", false);
        idle();
        RecyclerView people = home.getView().findViewById(R.id.hint_list_users);
        // "Ann Far" is far, but a name search has no distance limit; the nearest come first
        assertEquals(List.of("tutor@example,com", "near@example,com", "far@example,com"), rows(home.arr_hints_users));
        // Position 1 is the near user, and the fragment shown next carries its id.
        click(people, 1);
        assertEquals("near@example,com", shown(main).getArguments().getString("KEY"));
    }

    @Test
    public void submittingASearchShowsMatchingJobsAndPeople() throws Exception {
        HomeFragment home = (HomeFragment) shown(main);
        SearchView search = home.getView().findViewById(R.id.searchview_subcategory);
        // Submitting opens the results screen at once, listing the first name's matches.
        search.setQuery("ann", true);
        ResultsFragment results = (ResultsFragment) shown(main);
        RecyclerView people = results.getView().findViewById(R.id.list_users_found_results);
        // Same order as the hints, nearest first with no distance limit, closed by an ad row.
        assertEquals(List.of("tutor@example,com", "near@example,com", "far@example,com", "AD"), rows(rowsOf(people)));
        assertEquals(string(R.string.FResults_usersfound, 3), text(results, R.id.txt_users_found_results));
        // Position 2 is the far user.
        click(people, 2);
        assertEquals("far@example,com", shown(main).getArguments().getString("KEY"));

        // The two backs leave the far user's profile and then the results screen.
        main.onBackPressed();
        main.onBackPressed();
        search = shown(main).getView().findViewById(R.id.searchview_subcategory);
        // This text finds one job and no person, so the no-users text replaces the count.
        search.setQuery("Plumber", true);
        results = (ResultsFragment) shown(main);
        RecyclerView jobs = results.getView().findViewById(R.id.list_subcategories_results);
        assertEquals(1, jobs.getAdapter().getItemCount());
        assertEquals(string(R.string.FResults_nousers), text(results, R.id.txt_users_found_results));
        // Clicking the job opens the users-by-job screen.
        click(jobs, 0);
        assertTrue(shown(main) instanceof UserListFragment);
    }

    @Test
    public void searchResultsPageThroughTheStoredNameQuery() throws Exception {
        // Twelve users with that first name and no offers, spaced northward the same way as the
        // electricians.
        for (int i = 10; i < 22; i++) user("zoe" + i + "@example.com", "Zoe", "N" + i, 45.4642 + i / 1000.0, 9.19);
        SearchView search = shown(main).getView().findViewById(R.id.searchview_subcategory);
        search.setQuery("zoe", true);
        ResultsFragment results = (ResultsFragment) shown(main);
        RecyclerView people = results.getView().findViewById(R.id.list_users_found_results);
        // One page of ten users plus an ad row.
        assertEquals(11, rowsOf(people).size());
        // The header counts all 12 matches.
        assertEquals(string(R.string.FResults_usersfound, 12), text(results, R.id.txt_users_found_results));
        scrollToBottom(results.getView().findViewById(R.id.scroll_results));
        List<String> all = rows(rowsOf(people));
        // The second page brings the last two users and its own ad row.
        assertEquals(List.of("zoe20@example,com", "zoe21@example,com", "AD"), all.subList(11, all.size()));
    }

    @Test
    public void usersByJobListsTheOffersWithTheirFilters() throws Exception {
        UserListFragment list = usersOffering("job_plumber");
        RecyclerView users = list.getView().findViewById(R.id.list_users_found);
        // Same order as the category screen, with the results count string.
        assertEquals(List.of("here@example,com", "near@example,com", "mid@example,com", "AD"), rows(rowsOf(users)));
        assertEquals(string(R.string.FResults_usersfound, 3), text(list, R.id.txt_users_found));
        // Cheapest first within 20 km: near at 10 €/h before here at 30, with mid dropped.
        filter(list, R.id.btn_search_filter, 1, "20");
        assertEquals(List.of("near@example,com", "here@example,com", "AD"), rows(rowsOf(users)));
        // After the re-sort, position 1 is here.
        click(users, 1);
        assertEquals("here@example,com", shown(main).getArguments().getString("KEY"));
    }
}
