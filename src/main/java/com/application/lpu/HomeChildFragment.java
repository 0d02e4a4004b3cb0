/*
 * Shows one category's subcategories as a horizontal strip and, once one is picked, fills a list
 * with matching users fetched page by page. A pick or a filter change resets paging and calls a
 * Firebase callable function through getUsersByJob, which returns up to ten user ids and a total
 * count. filterUsers keeps only the newest reply and hands the ids to loadUsers, which reads each
 * user's profile and rating from the Realtime Database, appends rows plus an ad row, and closes
 * the batch once every id has answered. Scrolling the outer ScrollView to its bottom reads the
 * next ten ids from a per-user query node and sends them through loadUsers again. The fields
 * pages, nr_users, isLoadingComplete and pendingResearches carry the state these steps share.
 */
package com.application.lpu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionInflater;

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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Must be hosted by MainActivity, whose public fields supply the filters, units, location,
 * language, logged-in user id and the subcategory table; the arguments Bundle must hold CATEGORY
 * and PHOTO.
 */
public class HomeChildFragment extends Fragment {

    private FirebaseFunctions mFunctions;
    private FirebaseDatabase database;
    /**
     * refDatabaseQuery keeps, under the logged-in user's id, a list of user ids keyed by position,
     * which the paging code reads back in slices of ten; refDatabaseUser and refDatabaseRating
     * supply each row's profile and rating.
     */
    private DatabaseReference refDatabaseUser,refDatabaseQuery,refDatabaseJob,refDatabaseRating;
    public MainActivity act;
    private RecyclerView List_categories,List_UsersFound;
    private SubCategoryAdapter subcatAdapter;
    private UsersFoundAdapterInfScroll userAdapter;
    private ArrayList<Category> arr_subcategory;
    private ArrayList<UsersFound> arr_usersfound;
    /**
     * result is the id list from the last callable reply; array_users is the batch of ids being
     * loaded, which both callers pass to loadUsers as users_id.
     */
    private ArrayList<String> result,array_users;
    private TextView categoryName,txtUsersfound;
    private ImageView img_background_src;
    private String category_name,cat_photoPath,subcategory;
    private ImageButton btn_search_filters;
    /**
     * sortSearchFilter is the index of the checked sort radio button and is sent as the sort
     * value; pendingResearches counts searches still awaiting a reply; pages is how many pages of
     * ten have been requested; nr_users is the total count the last search reported.
     */
    private int sortSearchFilter,pendingResearches,scroll_posX,scroll_posY,pages,nr_users,category_name_id;
    /**
     * Kept in the base distance unit; act.unit_factor converts it to the user's unit only for
     * display and input.
     */
    private Double maxDistance;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private LinearLayoutManager linearLayoutManagerSubCat,linearLayoutManagerUser;
    /**
     * current_click_pos and last_click_pos are indexes into arr_subcategory, with -1 meaning no
     * tile has been tapped yet.
     */
    private int height, width,height_exp, width_exp,last_click_pos,current_click_pos;
    /**
     * False while a scroll-triggered page is loading, so reaching the bottom again cannot start a
     * second overlapping page.
     */
    private boolean isLoadingComplete;
    private ProgressBar progressBar;
    private ScrollView scrollView;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared-element transitions move the banner image and title from the previous screen
        // into this one; the fade transitions cover the remaining views.
        setSharedElementReturnTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.img_shared_element_transition));
        setSharedElementEnterTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.img_shared_element_transition));
        setEnterTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.img_fade_in_transition));
        setReturnTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.img_fade_out_transition));
        // The enter transition is held back until Picasso has placed the banner, so the image
        // morphs into its final crop instead of an empty view.
        postponeEnterTransition();

        // The cast throws ClassCastException if the host activity is not MainActivity, and every
        // later step reads fields through act.
        act = (MainActivity) getActivity();
        isLoadingComplete=true;
        pendingResearches=0;
        // Shown here and hidden by startTutorial, either at once when the tutorial has already run
        // or when its last item is dismissed.
        act.tutorial_background.setVisibility(View.VISIBLE);
        arr_usersfound = new ArrayList<>();
        arr_subcategory = new ArrayList<>();
        array_users = new ArrayList<>();

        //set filtri default
        sortSearchFilter = act.myFilter;
        // Each fragment instance starts with the activity's default sort and distance; the filter
        // dialog changes only these copies.
        maxDistance = (double) act.maxDefaultDistance;

        scroll_posX=0;
        scroll_posY=0;
        last_click_pos =-1;
        current_click_pos =-1;
        // An empty subcategory means nothing is selected; the filter dialog and the search reply
        // both check it before touching the list.
        subcategory="";

        Bundle bundle = this.getArguments();
        // getArguments returns null when no Bundle was set, which would make these reads throw.
        category_name = bundle.getString("CATEGORY");
        cat_photoPath = bundle.getString("PHOTO");

        // Looks up a string resource whose name equals the category key; a key with no such
        // resource gives 0, and getString(0) in onCreateView would then throw.
        category_name_id = getResources().getIdentifier(category_name,"string", getContext().getPackageName());


        //SPLIT ARRAY SOTTOCATEGORIE AND CREATE ACCORDINGLY
        for (int i = 0; i< act.arr_subcat_id.length;i++){
            // Each entry is a comma-separated triple of category, subcategory and tag; for "a,b,c"
            // the tile gets category a, subcategory b and tag c, and an entry with fewer than
            // three fields throws.
            String cat_name=act.arr_subcat_id[i].split(",")[0];
            String subcat_name= act.arr_subcat_id[i].split(",")[1];
            String subcat_tag= act.arr_subcat_id[i].split(",")[2];
            Category subcat = new Category(cat_name,"",subcat_name,subcat_tag,0);

            // Only subcategories of the category passed in the arguments become tiles.
            if(cat_name.equals(category_name)){
                arr_subcategory.add(subcat);
            }
        }

        subcatAdapter = new SubCategoryAdapter(getContext(),arr_subcategory);
        // The adapter gets the unit factor and unit name to show each row's distance in the user's
        // unit.
        userAdapter = new UsersFoundAdapterInfScroll(getContext(),arr_usersfound,act.unit_factor,act.myUnit);

        // pages counts from 1, so the first page covers ids 0 to 9 and the scroll listener asks
        // for page pages+1 starting at pages*10.
        pages = 1;
        nr_users = 0;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_child, container, false);
        act.current_fragment_id=R.id.nav_home;
        // Converts the fixed tile sizes from dp to pixels for this screen's density.
        height_exp=(int) dpTopx(getContext(),180);
        width_exp=(int) dpTopx(getContext(),120);
        height= (int) dpTopx(getContext(), 180);
        width= (int) dpTopx(getContext(), 120);

        database = FirebaseDatabase.getInstance();
        mFunctions = FirebaseFunctions.getInstance();
        refDatabaseJob = database.getReference(getString(R.string.FirebaseDB_jobs));
        refDatabaseUser= database.getReference(getString(R.string.FirebaseDB_user));
        refDatabaseRating= database.getReference(getString(R.string.FirebaseDB_rating));
        refDatabaseQuery = database.getReference(getString(R.string.FirebaseDB_query));

        List_categories = view.findViewById(R.id.list_subcategories);
        List_UsersFound = view.findViewById(R.id.list_users_found);
        categoryName = view.findViewById(R.id.txt_subcat_name);
        img_background_src = view.findViewById(R.id.img_background_subcat);
        btn_search_filters= view.findViewById(R.id.btn_search_filter_2);
        scrollView = view.findViewById(R.id.scrollView_homechild);
        txtUsersfound = view.findViewById(R.id.txt_users_found);
        progressBar = view.findViewById(R.id.progress_bar_home_child);

        // Transition names built from the category key let the shared-element transition pair
        // these views with views that carry the same names.
        img_background_src.setTransitionName("trans_img_"+category_name);
        img_background_src.getLayoutParams().height=act.height_banner;

        categoryName.setTransitionName("trans_txt_"+category_name);
        categoryName.setText(getString(category_name_id));

        // Fields outlive the view, so when the view is rebuilt, for example on returning from a
        // profile, the count text is restored for the list already loaded.
        if(arr_usersfound.size()>0){
            txtUsersfound.setText(act.getString(R.string.FHomeChild_usersfound,nr_users));
            txtUsersfound.setVisibility(View.VISIBLE);
        }

        /////// LOAD BACKGROUND IMAGE
        int categoryimg_id= getContext().getResources().getIdentifier(cat_photoPath,"drawable", getContext().getPackageName());
        Picasso.with(getContext()).load(categoryimg_id).noFade().fit().centerCrop().into(img_background_src, new Callback() {
            @Override
            public void onSuccess() {
                startPostponedEnterTransition();
            }
            @Override
            public void onError() {
            }
        });
        // With no item animator, notifyItemChanged redraws a tile in place without a change
        // animation.
        List_categories.setAdapter(subcatAdapter);
        List_categories.setItemAnimator(null);
        linearLayoutManagerSubCat = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        List_categories.setLayoutManager(linearLayoutManagerSubCat);

        List_UsersFound.setAdapter(userAdapter);
        List_UsersFound.setItemAnimator(null);
        // The user list cannot scroll itself; it sits inside the ScrollView, whose reaching the
        // bottom drives paging.
        linearLayoutManagerUser = new LinearLayoutManager(getContext()){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        List_UsersFound.setLayoutManager(linearLayoutManagerUser);

        // Three cases: a different tile selects it and searches; the same selected tile deselects
        // and empties the list; the same tile tapped after a deselect selects it again and
        // searches.
        subcatAdapter.setOnItemClickListener(new SubCategoryAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                current_click_pos=position;

                        // flag_big_picture 1 marks the selected tile; the old tile is reset below
                        // so at most one stays marked.
                        if(current_click_pos!=last_click_pos){
                            arr_subcategory.get(current_click_pos).setFlag_big_picture(1);
                            subcatAdapter.notifyItemChanged(current_click_pos);

                            if(last_click_pos!=-1) {
                                arr_subcategory.get(last_click_pos).setFlag_big_picture(0);
                                subcatAdapter.notifyItemChanged(last_click_pos);
                            }
                            subcategory = arr_subcategory.get(position).getSubcategoryName();
                            arr_usersfound.clear();
                            // The list is emptied before the new search, and the paging state
                            // below goes back to the first page.
                            userAdapter.notifyDataSetChanged();

                            pages=1;
                            nr_users=0;
                            userAdapter.isLoadingAdded=false;
                            isLoadingComplete=true;

                            // Every search raises pendingResearches and each reply lowers it.
                            // Results are applied only when it reaches 0, so replies to older,
                            // superseded selections are dropped.
                            pendingResearches++;
                            // Asks for the first batch of ten ids, sending hits 10 to match the
                            // page size of ten the scroll listener uses.
                            filterUsers(subcategory,1,10,maxDistance,sortSearchFilter);
                            last_click_pos=current_click_pos;

                            txtUsersfound.setVisibility(View.INVISIBLE);
                        }
                        else{
                            // Deselect: the list empties, subcategory becomes empty so any reply
                            // still in flight is discarded by filterUsers, and the spinner is
                            // hidden.
                            if(arr_subcategory.get(current_click_pos).getFlag_big_picture()==1){
                                arr_subcategory.get(current_click_pos).setFlag_big_picture(0);
                                subcatAdapter.notifyItemChanged(current_click_pos);
                                arr_usersfound.clear();

                                pages=1;
                                nr_users=0;
                                userAdapter.isLoadingAdded=false;
                                isLoadingComplete=true;

                                txtUsersfound.setVisibility(View.INVISIBLE);
                                subcategory="";
                                userAdapter.notifyDataSetChanged();
                                progressBar.setVisibility(View.GONE);
                            }
                            else {
                                // Reselect after a deselect: last_click_pos already equals this
                                // position, so it is not updated.
                                arr_subcategory.get(current_click_pos).setFlag_big_picture(1);
                                subcatAdapter.notifyItemChanged(current_click_pos);
                                subcategory = arr_subcategory.get(position).getSubcategoryName();
                                arr_usersfound.clear();
                                userAdapter.isLoadingAdded=false;
                                isLoadingComplete=true;

                                pages=1;
                                nr_users=0;

                                pendingResearches++;
                                filterUsers(subcategory,1,10,maxDistance,sortSearchFilter);
                            }
                        }
            }
        });

        btn_search_filters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the filter dialog each time, prefilled with the current sort and
                // distance.
                final View view_searchFilters = LayoutInflater.from(getContext()).inflate(R.layout.layout_search_filters, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.CustomAlertDialog);
                final RadioGroup RadioGroup_filter = view_searchFilters.findViewById(R.id.radiogroup_sort_filters);
                final EditText selectedMaxDistance = view_searchFilters.findViewById(R.id.txt_maxDistance_search);
                final TextView titleMaxDistance = view_searchFilters.findViewById(R.id.title_maxDistance_search);

                // Shown in the user's unit, as it is typed
                selectedMaxDistance.setText(String.valueOf(Math.round(maxDistance*act.unit_factor)));
                titleMaxDistance.setText(act.getString(R.string.LSearchFilter_maxdistance,act.myUnit));

                // The sort value is used as a child index into the radio group, so the group's
                // child order must match the sort codes.
                RadioButton btn_sort =(RadioButton) RadioGroup_filter.getChildAt(sortSearchFilter);
                btn_sort.setChecked(true);

                builder.setView(view_searchFilters)
                        .setPositiveButton(R.string.General_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Stores the position of the checked radio button among the
                                // group's children, the same index used to preselect it.
                                sortSearchFilter=RadioGroup_filter.indexOfChild(view_searchFilters.findViewById(RadioGroup_filter.getCheckedRadioButtonId()));

                                // An empty field falls back to the activity's default distance.
                                if(!selectedMaxDistance.getText().toString().equals("")) {
                                    Double input = Double.valueOf(selectedMaxDistance.getText().toString());

                                    // Converts back to the base unit; with a factor of 2, a stored
                                    // 50 is shown as 100 and a typed 100 is stored back as 50.
                                    maxDistance = input/act.unit_factor;
                                }
                                else
                                    maxDistance=(double)act.maxDefaultDistance;

                                // With no subcategory selected the new filters are only stored and
                                // are used by the next pick.
                                if (!subcategory.equals("")) {
                                    arr_usersfound.clear();
                                    userAdapter.isLoadingAdded=false;
                                    pages=1;
                                    nr_users=0;
                                    isLoadingComplete=true;
                                    pendingResearches++;
                                    filterUsers(subcategory, 1, 10, maxDistance, sortSearchFilter);
                                }
                            }
                        })
                        .setNegativeButton(R.string.General_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                builder.show();
            }
        });

        userAdapter.setOnItemClickListener(new UsersFoundAdapterInfScroll.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                Bundle bundle = new Bundle();
                // OpenProfileFragment receives the tapped user's id under KEY; an ad or loading
                // row at that position would pass its own placeholder id.
                bundle.putString("KEY",arr_usersfound.get(position).getUserID());

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment newfragment = new OpenProfileFragment();
                newfragment.setArguments(bundle);

                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                ft.replace(R.id.main_container, newfragment);

                // Added to the back stack, so Back returns here with this instance's fields intact
                // while the view is rebuilt.
                ft.addToBackStack(null);
                ft.commit();
            }
        });


        // The listener is kept in a field so onDestroyView can remove the same instance.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                // Fires only at the exact bottom, when the last total exceeds the pages loaded and
                // no page is loading; with nr_users 25, page 2 loads at 25>10, page 3 at 25>20,
                // and at 25>30 paging stops.
                if (scrollView.getScrollY() == scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight() && nr_users>pages*10 && isLoadingComplete) {
                    isLoadingComplete=false;
                    // An empty UsersFound is appended as the loading row, and isLoadingAdded tells
                    // closeBatch to remove it later.
                    arr_usersfound.add(new UsersFound());
                    userAdapter.isLoadingAdded=true;
                    userAdapter.notifyItemInserted(arr_usersfound.size()-1);

                    array_users.clear();
                    // Reads ids keyed from pages*10 to pages*10+9, so on page 1 that is "10"
                    // through "19", compared as strings because orderByKey orders the keys.
                    refDatabaseQuery.child(act.user_id_logged).child(act.getString(R.string.FirebaseDB_query_job)).orderByKey().startAt(String.valueOf(pages*10)).endAt(String.valueOf(((pages+1)*10)-1)).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    for(DataSnapshot snapshot: dataSnapshot.getChildren()){
                                        array_users.add(snapshot.getValue(String.class));
                                    }
                                    // Rows are loaded one second later; by then pages has already
                                    // been raised below, which closeBatch relies on to find the
                                    // loading row.
                                    new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadUsers(subcategory,array_users);
                                        } }, 1000);
                                    // Raised inside the callback, so another scroll before the
                                    // reply still sees the old page count but is held back by
                                    // isLoadingComplete.
                                    pages++;
                                }
                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                });
                }
            }
        });


        return view;
    }

    /**
     * Starts one search: shows the spinner, empties the list, and when the callable answers
     * applies the result only if it is the newest search and a subcategory is still selected.
     */
    private void filterUsers(final String job, final int store, final int hits, final double distance, final int sort){

        progressBar.setVisibility(View.VISIBLE);
        arr_usersfound.clear();
        userAdapter.notifyDataSetChanged();

        getUsersByJob(job,store,hits,distance,sort).addOnCompleteListener(new OnCompleteListener<ArrayList<String>>() {
            @Override
            public void onComplete(@NonNull Task<ArrayList<String>> task) {
                if (!task.isSuccessful()) {
                    // A failed search is over too, so the later replies are not discarded for it
                    pendingResearches--;
                    if(pendingResearches==0) progressBar.setVisibility(View.GONE);
                } else {
                    pendingResearches--;

                    // Earlier searches are still in flight, so this reply is discarded and the
                    // list waits for the latest one; so is a reply that comes after a deselect.
                    if(pendingResearches==0 && !subcategory.equals("")) {
                        arr_usersfound.clear();
                        userAdapter.notifyDataSetChanged();

                        // The reply list replaces array_users, and loadUsers receives the same
                        // list, so the ad-row logic in loadUsers sees this batch.
                        array_users = task.getResult();

                        // An empty reply shows the no-users text and hides the spinner here, since
                        // loadUsers with no ids never calls closeBatch.
                        if (array_users.size() == 0) {
                            txtUsersfound.setVisibility(View.VISIBLE);
                            txtUsersfound.setText(R.string.FHomeChild_nousers);
                            progressBar.setVisibility(View.GONE);
                        } else {
                            txtUsersfound.setVisibility(View.VISIBLE);
                            // nr_users was set by the continuation in getUsersByJob before this
                            // listener runs, so the text shows the total, not the ten in this
                            // batch.
                            txtUsersfound.setText(act.getString(R.string.FHomeChild_usersfound,nr_users));
                        }
                        loadUsers(job,array_users);
                    }
                }
            }
        });
    }

    /**
     * Packs the search parameters, together with the activity's latitude, longitude and logged-in
     * user id, under keys taken from string resources and calls the callable function named by a
     * string resource.
     */
    private Task<ArrayList<String>> getUsersByJob(String job, int store, int hits, double distance,int sort){
        Map<String, Object> data = new HashMap<>();
        data.put(act.getString(R.string.FirebaseF_getuserbyjob_job), job);
        data.put(act.getString(R.string.FirebaseF_getuserbyjob_store), store);
        data.put(act.getString(R.string.FirebaseF_getuserbyjob_hits), hits);
        data.put(act.getString(R.string.FirebaseF_getuserbyjob_dmax), distance);
        data.put(act.getString(R.string.FirebaseF_getuserbyjob_sort), sort);
        data.put(act.getString(R.string.FirebaseF_getuserbyjob_lat), act.myLatitude);
        data.put(act.getString(R.string.FirebaseF_getuserbyjob_lng), act.myLongitude);
        data.put(act.getString(R.string.FirebaseF_getuserbyjob_id), act.user_id_logged);

        return mFunctions
                .getHttpsCallable(act.getString(R.string.FirebaseF_getuserbyjob))
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, ArrayList<String>>() {
                    @Override
                    public ArrayList<String> then(Task<HttpsCallableResult> task) throws Exception {

                        // On a failed call getResult throws, the continuation fails with it, and
                        // filterUsers sees an unsuccessful task and only lowers pendingResearches.
                        Map<String, Object> resultData = (Map<String, Object>) task.getResult().getData();
                        result = (ArrayList) resultData.get(act.getString(R.string.FirebaseF_getuserbyjob_result));
                        // Sets the total as a side effect, so the scroll listener and count text
                        // read the latest search's total.
                        nr_users = (Integer) resultData.get(act.getString(R.string.FirebaseF_getuserbyjob_nr));

                        return result;
                    }
                });
    }

    /**
     * Multiplies by the screen density; at density 2, 180 dp gives 360 pixels.
     */
    public float dpTopx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return valueInDp * metrics.density;
    }

    // Haversine distance in km
    private double distanceBetween(double lat1, double lon1, double lat2, double lon2) {
        // R turns the central angle c from radians into kilometres; for two points one degree of
        // latitude apart on one meridian, c is about 0.01745 and the result about 110.95.
        final double R = 6356.988;
        Double latDistance = Math.toRadians(lat1 - lat2);
        Double lonDistance = Math.toRadians(lon1 - lon2);
        Double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lat1))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return c * R;
    }

    /**
     * Reads each id's profile, then the rating node, and appends one row per user that has a
     * latitude and longitude; rows arrive in reply order, not id order, and closeBatch runs after
     * the last reply.
     */
    private void loadUsers(final String job, final ArrayList<String> users_id){

            // Replies come in any order and a user without a place gets no row, so the batch
            // closes when every id has answered
            final int[] answered = {0};
            final Runnable closeBatch = new Runnable() {
                @Override
                public void run() {
                    // After page 1 the loading row sits at (pages-1)*11, counting ten users plus
                    // one ad row per earlier page; with pages 2 it is removed from position 11,
                    // and the new rows are announced from that position.
                    if(pages>1 && userAdapter.isLoadingAdded){
                        arr_usersfound.remove((pages-1)*11);
                        userAdapter.notifyItemRemoved((pages-1)*11);
                        userAdapter.isLoadingAdded=false;
                    }
                    // The new rows are announced only while a tile is selected, so a batch closing
                    // after a deselect adds nothing visible.
                    if(arr_subcategory.get(current_click_pos).getFlag_big_picture()!=0)
                        userAdapter.notifyItemRangeInserted((pages-1)*11,arr_usersfound.size()-(pages-1)*11);
                    isLoadingComplete=true;
                    progressBar.setVisibility(View.GONE);
                    // Runs on every batch close, but the singleUse id lets the library show this
                    // showcase only once.
                    startUserListTutorial();
                }
            };
            for(int i=0;i<users_id.size();i++){
            final int index=i;
            // One single-value read per id; index keeps the id's position for placing the ad row.
            refDatabaseUser.child(users_id.get(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                    final String name = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_name)).getValue(String.class);
                    final String surname= dataSnapshot.child(act.getString(R.string.FirebaseDB_user_surname)).getValue(String.class);
                    String cityLang = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_city)).child(act.myLanguage).getValue(String.class);
                    // A city that is present but blank in the user's language falls back to the
                    // default entry; a missing language entry stays null.
                    final String city = (cityLang!=null && cityLang.trim().length()==0)
                            ? dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_city)).child("default").getValue(String.class)
                            : cityLang;

                    // Users without both coordinates get no row and no distance, but still count
                    // as answered through the else branch.
                    if(dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).hasChild(act.getString(R.string.FirebaseDB_user_location_lat)) && dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).hasChild(act.getString(R.string.FirebaseDB_user_location_lng))){
                        Double lat = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_lat)).getValue(Double.class);
                        Double lng = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_lng)).getValue(Double.class);
                        // Distance from the activity's stored location, in the kilometres
                        // distanceBetween returns.
                        final Double distance = distanceBetween(act.myLatitude,act.myLongitude, lat,lng);
                        final String price = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_jobs)).child(job).getValue(String.class);
                        final String photo = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_pic)).getValue(String.class);

                        // Reads the whole rating node once per user and then picks this user's
                        // entry for the job.
                        refDatabaseRating.addListenerForSingleValueEvent( new ValueEventListener(){
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnap_rating) {
                                    Double rating = dataSnap_rating.child(dataSnapshot.getKey()).child(job).child(act.getString(R.string.FirebaseDB_rating_rating)).getValue(Double.class);
                                    Integer nr_transactions= dataSnap_rating.child(dataSnapshot.getKey()).child(job).child(act.getString(R.string.FirebaseDB_rating_nr)).getValue(Integer.class);
                                    // A job not rated yet has no rating entry
                                    if(rating==null) rating=0.0;
                                    if(nr_transactions==null) nr_transactions=0;

                                    UsersFound user = new UsersFound(dataSnapshot.getKey(),name,surname,job,city,distance,price,photo,rating,nr_transactions);
                                    arr_usersfound.add(user);

                                // In a batch of more than five ids the ad row follows the row
                                // added by the reply for the fifth id, otherwise the row added by
                                // the reply for the last id; for six ids that is index 4, for
                                // three ids index 2.
                                if(array_users.size()>5) {
                                    if(index==4) {
                                        UsersFound user_AD = new UsersFound("AD_ITEM","","","","",0.0,"","",0.0,0);
                                        arr_usersfound.add(user_AD);
                                    }
                                }
                                else{
                                    if(index==array_users.size()-1) {
                                        UsersFound user_AD = new UsersFound("AD_ITEM","","","","",0.0,"","",0.0,0);
                                        arr_usersfound.add(user_AD);
                                    }
                                }

                                // The last answer closes the batch: it drops the loading row,
                                // publishes the new rows, re-enables paging and hides the
                                // progress bar.
                                if(++answered[0]==users_id.size()) closeBatch.run();
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }
                    else if(++answered[0]==users_id.size()) closeBatch.run();
                }
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // Marks the home item in the bottom navigation while this screen is showing.
        act.bottomNav.getMenu().findItem(R.id.nav_home).setChecked(true);
        // Cleared here after onCreateView set it to nav_home.
        act.current_fragment_id=-1;

        startTutorial();
    }

    @Override
    public void onDestroyView() {
        // Runs before the view's references go unused; the scrollView field still points at the
        // old view at this moment.
        super.onDestroyView();
        // The window's observer outlives this view, which gets a new listener when it is made again
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saved on pause and applied in onResume, so the list comes back at the same scroll
        // offset.
        scroll_posX=scrollView.getScrollX();
        scroll_posY=scrollView.getScrollY();
    }

    @Override
    public void onResume() {
        super.onResume();

        scrollView.scrollTo(scroll_posX,scroll_posY);
    }

    private void startTutorial(){
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view
        final MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(act);
        sequence.setConfig(config);
        sequence.singleUse("homechild"); // provide a unique ID used to ensure it is only shown once
        // The library records a fired sequence by its id, so on later visits only the dim
        // background set in onCreate needs hiding.
        if (sequence.hasFired()) {
            act.tutorial_background.setVisibility(View.GONE);
        }
        else{
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(act).setTarget(List_categories).setDismissOnTouch(true)
                .setDismissText(act.getResources().getString(R.string.Tutorial_dismiss)).setDismissTextColor(act.getResources().getColor(R.color.color_theme_dark)).setDismissStyle(Typeface.DEFAULT_BOLD)
                .setTitleText(act.getResources().getString(R.string.Tutorial_subcattitle)).setTitleTextColor(act.getResources().getColor(R.color.color_theme))
                .setContentText(act.getResources().getString(R.string.Tutorial_subcategory)).setContentTextColor(Color.WHITE)
                .setMaskColour(act.getResources().getColor(R.color.color_tutorial)).withRectangleShape(false)
                .build()
        );
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(act).setTarget(btn_search_filters).setDismissOnTouch(true)
                .setDismissText(act.getResources().getString(R.string.Tutorial_dismiss)).setDismissTextColor(act.getResources().getColor(R.color.color_theme_dark))
                .setTitleText(act.getResources().getString(R.string.Tutorial_filtertitle)).setTitleTextColor(act.getResources().getColor(R.color.color_theme))
                .setContentText(act.getResources().getString(R.string.Tutorial_filter)).setContentTextColor(Color.WHITE).setDismissStyle(Typeface.DEFAULT_BOLD)
                .setMaskColour(act.getResources().getColor(R.color.color_tutorial))
                .withCircleShape().setShapePadding(30)
                .build()
        );

        // Position 1 is the second and last item, the filter button, so the background goes away
        // when the sequence ends.
        sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
            @Override
            public void onDismiss(MaterialShowcaseView itemView, int position) {
                if(position==1)
                    act.tutorial_background.setVisibility(View.GONE);
            }
        });

        // Waits a second before starting, giving the layout and the enter transition time to place
        // the target views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sequence.start();
            }
        }, 1000);

        }
    }

    private void startUserListTutorial(){
        // Points at the user list after a batch loads, waiting two seconds before showing.
        MaterialShowcaseView.Builder showcase = new MaterialShowcaseView.Builder(act).setTarget(List_UsersFound).setDismissOnTouch(true)
                .setDismissText(act.getResources().getString(R.string.Tutorial_dismiss)).setDismissTextColor(act.getResources().getColor(R.color.color_theme_dark)).setDismissStyle(Typeface.DEFAULT_BOLD)
                .setTitleText(act.getResources().getString(R.string.Tutorial_userlisttitle)).setTitleTextColor(act.getResources().getColor(R.color.color_theme))
                .setContentText(act.getResources().getString(R.string.Tutorial_userlist)).setContentTextColor(Color.WHITE)
                .setMaskColour(act.getResources().getColor(R.color.color_tutorial)).withRectangleShape(false)
                .setDelay(2000).singleUse("homechild2"); // provide a unique ID used to ensure it is only shown once
        showcase.show();
    }
}
