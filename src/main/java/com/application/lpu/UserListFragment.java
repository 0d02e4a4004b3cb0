/*
 * Shows the users found for one job search as a paged list inside a scroll view, with an ad row
 * per page and a profile opened on tap. The first page of up to ten user IDs comes from a callable
 * cloud function, which also reports the total match count. Later pages of ten are read from the
 * logged-in user's query node when the scroll view reaches its bottom. Each page's IDs go to
 * loadUsers, which reads every user and their rating, appends rows to the list shared with the
 * adapter, and finishes the page once every read has answered. The filter dialog resets all paging
 * state and restarts from the first page.
 */
package com.application.lpu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/* Class used to implement the list view of the fragment */
public class UserListFragment extends Fragment{

    //Variables
    private RecyclerView List_UsersFound;
    /**
     * Rows shared by reference with the adapter: found users, one ad row per page marked by the ID
     * AD_ITEM, and a blank placeholder row while a later page loads.
     */
    private ArrayList<UsersFound> arr_usersfound;
    /**
     * IDs of the page being loaded; filterUsers replaces this list, the scroll listener clears and
     * refills it, and loadUsers reads it. result keeps the last list returned by the cloud
     * function.
     */
    private ArrayList<String> array_users; private ArrayList<String> result;
    private FirebaseFunctions mFunctions;
    private FirebaseDatabase database;
    private DatabaseReference refDatabaseUser;
    private DatabaseReference refDatabaseQuery;
    private DatabaseReference refDatabaseRating;
    private UsersFoundAdapterInfScroll adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * searched_job is the string resource name passed as RESEARCH_KEY; it is sent to the server
     * and is also used as a child key in user and rating records.
     */
    private int searched_job_id; private String searched_job;
    /**
     * flag_init stays true until the first search starts; isLoadingComplete is false while a later
     * page is in flight, which blocks further page requests; nr_users is the total match count
     * reported by the server.
     */
    private boolean flag_init; private boolean isLoadingComplete; private Double maxDistance; private int nr_users;
    private MainActivity act; private int sortSearchFilter;
    /**
     * Count of pages requested so far; it is raised as soon as a later page's IDs arrive, so
     * loadUsers already sees the new value.
     */
    private int pages;
    private ProgressBar progressBar;
    private ScrollView scrollView;
    private TextView txt_title, txt_description; private ImageButton btn_search_filters;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Activity
        act = (MainActivity)getActivity();

        mFunctions = FirebaseFunctions.getInstance();

        //Bool
        flag_init = true;
        isLoadingComplete = true;

        //Firebase
        database = FirebaseDatabase.getInstance();
        refDatabaseUser = database.getReference(getString(R.string.FirebaseDB_user));
        refDatabaseRating = database.getReference(getString(R.string.FirebaseDB_rating));
        refDatabaseQuery = database.getReference(getString(R.string.FirebaseDB_query));

        //Variables
        sortSearchFilter = act.myFilter;
        // Kept in the base unit; the filter dialog multiplies by unit_factor to show it and
        // divides by it to store it.
        maxDistance = (double)act.maxDefaultDistance;
        nr_users = 0;
        pages = 1;

        //Info loaded on search
        searched_job = getArguments().getString("RESEARCH_KEY");
        // getIdentifier gives 0 when no string resource has this name, so the search key must name
        // one for the title lookup in onCreateView to work.
        searched_job_id = getResources().getIdentifier(searched_job, "string", getContext().getPackageName());
        arr_usersfound = new ArrayList<>();
        array_users = new ArrayList<>();

        //Adapter
        adapter = new UsersFoundAdapterInfScroll(getContext(), arr_usersfound, act.unit_factor, act.myUnit);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_userlist, container, false);
        List_UsersFound = view.findViewById(R.id.list_users_found);
        btn_search_filters = view.findViewById(R.id.btn_search_filter);
        txt_title = view.findViewById(R.id.txt_users_found_title);
        txt_description = view.findViewById(R.id.txt_users_found);
        scrollView = view.findViewById(R.id.scroll_userfragment);
        progressBar = view.findViewById(R.id.progress_bar_userlist);

        txt_title.setText(getString(searched_job_id));

        List_UsersFound.setAdapter(adapter);
        // The list itself never scrolls; the enclosing ScrollView does, and its scroll listener
        // below drives paging.
        linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        List_UsersFound.setLayoutManager(linearLayoutManager);

        adapter.setOnItemClickListener(new UsersFoundAdapterInfScroll.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                //Load profile
                Bundle bundle = new Bundle();
                bundle.putString("KEY", arr_usersfound.get(position).getUserID());
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

                OpenProfileFragment newFragment = new OpenProfileFragment();
                newFragment.setArguments(bundle);
                fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                fragmentTransaction.replace(R.id.main_container, newFragment);
                // The back stack keeps this fragment instance, so on return only onCreateView runs
                // again, while fields such as flag_init and the rows survive.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // Only the first view creation searches; a recreated view reuses the loaded rows and the
        // stored count.
        if (flag_init){
            //Filter first 10 users
            filterUsers(searched_job, 1, 10, maxDistance, sortSearchFilter);
            flag_init = false;
        }else{
            txt_description.setText(act.getString(R.string.FResults_usersfound, nr_users));
            progressBar.setVisibility(View.GONE);
        }

        btn_search_filters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Inflating the alert dialog layout
                final View view_searchFilters = LayoutInflater.from(getContext()).inflate(R.layout.layout_search_filters, null);
                //Initialize the alert dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
                //Initialize alert dialog items
                final RadioGroup RadioGroup_filter = view_searchFilters.findViewById(R.id.radiogroup_sort_filters);
                final EditText selectedMaxDistance = view_searchFilters.findViewById(R.id.txt_maxDistance_search);
                final TextView maxDistanceTitle = view_searchFilters.findViewById(R.id.title_maxDistance_search);
                maxDistanceTitle.setText(act.getResources().getString(R.string.LSearchFilter_maxdistance, act.myUnit));
                // Shown in the user's unit, as it is typed
                selectedMaxDistance.setText(String.valueOf(Math.round(maxDistance*act.unit_factor)));
                // The saved sort code is used as a child index, so every child of the group must
                // be a RadioButton for this cast.
                RadioButton btn = (RadioButton) RadioGroup_filter.getChildAt(sortSearchFilter);
                btn.setChecked(true);
                //Confirm and cancel buttons
                builder.setView(view_searchFilters).setPositiveButton(act.getString(R.string.General_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //Save selected preferences
                        sortSearchFilter = RadioGroup_filter.indexOfChild(view_searchFilters.findViewById(RadioGroup_filter.getCheckedRadioButtonId()));
                        if (!selectedMaxDistance.getText().toString().equals("")) {
                            // Typed values are in the user's unit: with unit_factor 2, typing 100
                            // stores 50, which the dialog later shows again as 100. An empty field
                            // restores the activity's default.
                            maxDistance = Double.valueOf(selectedMaxDistance.getText().toString())/act.unit_factor;
                        }else{
                            maxDistance = (double)act.maxDefaultDistance;
                        }

                        //Clear results and reset everything
                        arr_usersfound.clear(); adapter.notifyDataSetChanged(); adapter.isLoadingAdded = false;
                        // Every paging field returns to its starting value, so the new first page
                        // starts at row 0 and no stale placeholder is removed.
                        pages = 1; nr_users = 0; isLoadingComplete = true;

                        //Filter users based on the search filters
                        filterUsers(searched_job, 1, 10, maxDistance, sortSearchFilter);
                    }
                }).setNegativeButton(act.getString(R.string.General_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });

                //Show the alert dialog
                builder.show();
            }
        });

        //Trigger next page
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // True only at the exact bottom, when the scroll offset equals the content height
                // minus the viewport height.
                if (scrollView.getScrollY() == (scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight())) {
                    // Loads another page only while more matches remain and no page is in flight:
                    // with 25 matches, pages 1 and 2 pass (25 > 10, 25 > 20) and page 3 stops (25
                    // > 30 fails).
                    if (nr_users > pages*10 && isLoadingComplete){

                        //Loading
                        isLoadingComplete = false;
                        // A blank UsersFound becomes the loading row; finishPage later removes it
                        // by position.
                        arr_usersfound.add(new UsersFound()); adapter.isLoadingAdded = true;
                        adapter.notifyItemInserted(arr_usersfound.size() - 1);

                        //Store new users
                        array_users.clear();
                        // Reads the entries keyed from pages*10 to pages*10+9 under this user's
                        // job query, for example keys 10 to 19 when pages is 1.
                        refDatabaseQuery.child(act.user_id_logged).child(act.getString(R.string.FirebaseDB_query_job)).orderByKey().startAt(String.valueOf((pages)*10)).endAt(String.valueOf((1+pages)*10-1)).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // IDs are collected in snapshot order. The page count is raised
                                // right away while loadUsers waits one second, so finishPage
                                // computes its offsets with the new page number.
                                for (final DataSnapshot usersSnapshot : snapshot.getChildren()) {
                                    //Save user ID;
                                    array_users.add(usersSnapshot.getValue(String.class));
                                }
                                //Load the users of the next page after a delay
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadUsers();
                                    }
                                }, 1000);

                                //Increment page count
                                pages = pages + 1;
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                            }
                        });
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();

        //Reset main activity menu
        act.bottomNav.getMenu().setGroupCheckable(0,true, false);
        // Exclusivity is switched off first so that each item can be unchecked, then switched back
        // on afterwards.
        for (int i = 0; i < act.bottomNav.getMenu().size(); i++) {
            act.bottomNav.getMenu().getItem(i).setChecked(false);
        }
        act.bottomNav.getMenu().setGroupCheckable(0,true, true);
        // -1 is stored as the activity's current fragment id while no menu item is checked.
        act.current_fragment_id = -1;
    }

    //Method used to calculate the great-circle (haversine) distance
    private double distanceBetween(double lat1, double lng1, double lat2, double lng2) {
        //Return in km
        double earthRadius = 6356.988;// kilometers
        // Haversine formula: a is the squared half-chord between the points, c is the central
        // angle in radians, and the result is in the unit of earthRadius, kilometres.
        double dLat = Math.toRadians(lat1 - lat2);
        double dLng = Math.toRadians(lng1 - lng2);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lat1));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        // Example: two points one degree of latitude apart on one meridian give dLat 0.017453, a
        // about 0.0000762 and c 0.017453, so about 110.95 km; identical points give 0.
        return earthRadius * c;
    }

    //Method used to filter users based on the search filters
    private void filterUsers(String searched_job, int page, int hits_per_page, double maxDistance, int sort_method){
        // Runs the cloud search. On failure it hides the spinner and toasts the message. On
        // success it stores the IDs, shows either the no-results text or the match count, and
        // hands the IDs to loadUsers.
        getUsersByJob(searched_job, page, hits_per_page, maxDistance, sort_method).addOnCompleteListener(new OnCompleteListener<ArrayList<String>>() {
            @Override
            public void onComplete(@NonNull Task<ArrayList<String>> task) {
                if (!task.isSuccessful()) {
                    Exception e = task.getException();
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }else{
                    //Load users
                    array_users = task.getResult();

                    //Alert user no results found
                    if (array_users.size() == 0){
                        // With no IDs, loadUsers adds nothing and never calls finishPage, so the
                        // spinner is hidden here instead.
                        txt_description.setVisibility(View.VISIBLE);
                        txt_description.setText(R.string.FResults_nousers);
                        progressBar.setVisibility(View.GONE);
                    }else{
                        txt_description.setVisibility(View.VISIBLE);
                        // nr_users was already set by the continuation in getUsersByJob, which
                        // completes before this listener runs.
                        txt_description.setText(act.getString(R.string.FResults_usersfound, nr_users));
                    }

                    //Load the details of the found users
                    loadUsers();
                }
            }
        });
    }

    //Method used to call the Firebase function that searches users by job
    private Task<ArrayList<String>> getUsersByJob(String searched_job, int page, int hits_per_page, double maxDistance, int sort_method) {
        // Payload keys come from string resources; the page, page size, distance, sort code and
        // device position are sent along with the job and the logged-in user ID.
        Map<String, Object> data = new HashMap<>();
        data.put(act.getString(R.string.FirebaseF_getuserbyjob_job), searched_job);
        data.put(act.getString(R.string.FirebaseF_getuserbyjob_store), page);
        data.put(act.getString(R.string.FirebaseF_getuserbyjob_hits), hits_per_page);
        data.put(act.getString(R.string.FirebaseF_getuserbyjob_dmax), maxDistance);
        data.put(act.getString(R.string.FirebaseF_getuserbyjob_sort), sort_method);
        data.put(act.getString(R.string.FirebaseF_getuserbyjob_lat), act.myLatitude);
        data.put(act.getString(R.string.FirebaseF_getuserbyjob_lng), act.myLongitude);
        data.put(act.getString(R.string.FirebaseF_getuserbyjob_id), act.user_id_logged);

        return mFunctions
                .getHttpsCallable(act.getString(R.string.FirebaseF_getuserbyjob))
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, ArrayList<String>>() {
                    @Override
                    public ArrayList<String> then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // If the call failed, getResult throws here, so the returned task fails
                        // with that error and filterUsers toasts it.
                        Map<?, ?> resData = (Map<?, ?>)task.getResult().getData();
                        result = (ArrayList<String>)resData.get(act.getString(R.string.FirebaseF_getuserbyjob_result));
                        // Side effect: the total match count is stored in nr_users, which feeds
                        // both the description and the paging limit.
                        nr_users = (Integer)resData.get(act.getString(R.string.FirebaseF_getuserbyjob_nr));
                        return result;
                    }
                });
    }

    //Method to load all the users from the server
    private void loadUsers(){
        // One read per user ID. Users lacking either coordinate are never added to the list.
        // Replies come in any order, so the page is finished when every ID has answered.
        final int[] answered = {0};
        // Finishes a page: removes the loading row if one was added, notifies the adapter of the
        // new rows, reopens paging and hides the spinner.
        final Runnable finishPage = new Runnable() {
            @Override
            public void run() {
                if (pages > 1) {
                    //Remove progress item
                    if (adapter.isLoadingAdded){
                        // Offsets assume each earlier page added eleven rows, ten users plus one
                        // ad. After page one, rows 0 to 10 exist and the placeholder sits at 11;
                        // pages is already 2, so (2-1)*11 removes index 11.
                        arr_usersfound.remove((pages-1)*11);
                        adapter.notifyItemRemoved((pages-1)*11);
                        adapter.isLoadingAdded = false;
                    }
                }
                //Display the users and the ad
                adapter.notifyItemRangeInserted((pages-1)*11, arr_usersfound.size()-(pages-1)*11);
                // The range notified just before starts at the same offset and covers every row
                // after it, for example from row 0 on the first page.
                isLoadingComplete = true;
                progressBar.setVisibility(View.GONE);
            }
        };
        // Starts one read per ID at once; index keeps each ID's position for the ad rule, since
        // replies arrive in any order.
        for (int i = 0; i < array_users.size(); i++){
            final int index = i;
            refDatabaseUser.child(array_users.get(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                    //Load basic info
                    final String name = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_name)).getValue(String.class);
                    final String surname = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_surname)).getValue(String.class);
                    String localCity = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_city)).child(act.myLanguage).getValue(String.class);
                    // Only a present but blank translated city falls back to the default entry; a
                    // missing one leaves city null.
                    if (localCity != null && localCity.trim().length() == 0){
                        localCity = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_city)).child("default").getValue(String.class);
                    }
                    final String city = localCity;

                    //Check if coordinates are defined
                    if ((dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).hasChild(act.getString(R.string.FirebaseDB_user_location_lat))) && (dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).hasChild(act.getString(R.string.FirebaseDB_user_location_lng)))){
                        //Calculate the distance to the user
                        Double lat = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_lat)).getValue(Double.class);
                        Double lng = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_lng)).getValue(Double.class);
                        // Distance in kilometres from the device position stored in the activity.
                        final Double distance = distanceBetween(act.myLatitude, act.myLongitude, lat, lng);

                        //Load other info
                        final String price = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_jobs)).child(searched_job).getValue(String.class);
                        final String photo = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_pic)).getValue(String.class);

                        //Load ratings
                        refDatabaseRating.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // The whole rating node is read once per user, and then this
                                // user's entry for the job is picked from it.
                                Double rating = snapshot.child(dataSnapshot.getKey()).child(searched_job).child(act.getString(R.string.FirebaseDB_rating_rating)).getValue(Double.class);
                                Integer ratingNrs = snapshot.child(dataSnapshot.getKey()).child(searched_job).child(act.getString(R.string.FirebaseDB_rating_nr)).getValue(Integer.class);
                                // A job not rated yet has no rating entry
                                if (rating == null) rating = 0.0;
                                if (ratingNrs == null) ratingNrs = 0;

                                //Save the user
                                UsersFound insertedUsersFound = new UsersFound(dataSnapshot.getKey(), name, surname, searched_job,
                                        city, distance, price, photo, rating, ratingNrs);
                                // Rows are appended in reply order, not in the order the server
                                // returned the IDs.
                                arr_usersfound.add(insertedUsersFound);


                                // With more than five IDs, the ad follows the reply for index 4;
                                // otherwise it follows the reply for the last index. Its row
                                // therefore depends on reply order, and no ad is added if that
                                // user lacks coordinates.
                                if (array_users.size() > 5){
                                    //Insert ad after the fifth user
                                    if (index == 4){
                                        UsersFound adItem = new UsersFound("AD_ITEM","","","","", 0.0,"","", 0.0, 0);
                                        arr_usersfound.add(adItem);

                                    }
                                }else{
                                    //Insert ad at the end
                                    if (index == array_users.size()-1){
                                        UsersFound adItem = new UsersFound("AD_ITEM","","","","", 0.0,"","", 0.0, 0);
                                        arr_usersfound.add(adItem);
                                    }
                                }

                                // The last answer of the page finishes the page.
                                if (++answered[0] == array_users.size()) finishPage.run();
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                            }
                        });
                    }
                    else if (++answered[0] == array_users.size()) finishPage.run();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        }
    }
}
