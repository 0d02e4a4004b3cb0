/*
 * Shows search results for a text key passed in the fragment arguments: subcategories whose
 * localized names fuzzily match the key, in a horizontal list, and matching users in a vertical
 * list that loads page by page. A callable cloud function returns the first ten user IDs and the
 * total match count. Further pages of IDs are read from a per-user query node in the Realtime
 * Database when the scroll view reaches its bottom. loadUsers turns each batch of IDs into profile
 * rows, appends one ad row per batch and notifies the adapter. The fields pages, nr_users,
 * array_users and isLoadingComplete are shared by the scroll listener, the function callback and
 * loadUsers, and keep the paging in step.
 */
package com.application.lpu;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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

import me.xdrop.fuzzywuzzy.FuzzySearch;

public class ResultsFragment extends Fragment {

    private FirebaseDatabase database;
    private DatabaseReference refDatabaseUser;
    private DatabaseReference refDatabaseQuery;

    private RecyclerView listSubCategoryResults;
    private SubCategoryAdapter subCategoryAdapter;
    /**
     * Subcategories matched in onCreate and shared with subCategoryAdapter, so a click position
     * indexes directly into this list.
     */
    private ArrayList<Category> arr_subcategory;

    private RecyclerView listUsersResults;
    private TextView txtUsersFound;
    private NestedScrollView scrollView;

    private ProgressBar progressBar;

    private UsersResultsAdapterInfScroll usersResultsAdapter;
    /**
     * Backing list of usersResultsAdapter: user rows, one "AD_ITEM" row per loaded batch and,
     * while a page loads, an empty placeholder row at the end.
     */
    private ArrayList<UsersFound> arr_usersfound;

    private int scrollY;
    /**
     * True until the first view is created, so the search runs once; when the fragment comes back
     * from the back stack its view is rebuilt from the retained lists instead.
     */
    private boolean flag_init;
    /**
     * Total match count reported by the cloud function; compared with pages*10 to decide whether
     * another page exists.
     */
    private int nr_users;
    private String research_key;
    /**
     * IDs of the batch being loaded; replaced by filterUsers, cleared and refilled by the scroll
     * listener, then read by loadUsers.
     */
    private ArrayList<String> array_users;

    private ArrayList<String> result;

    /**
     * Ten-user pages requested so far; starts at 1 because filterUsers fetches the first page.
     */
    private int pages;
    /**
     * False from the moment a next page is requested until loadUsers finishes it, so repeated
     * scroll events at the bottom do not start duplicate loads.
     */
    private boolean isLoadingComplete;

    private MainActivity act;
    private HomeFragment homeFragment;

    private FirebaseFunctions mFunctions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        flag_init=true;
        isLoadingComplete=true;
        pages=1;
        nr_users=0;

        // The host must be MainActivity; its user ID, location, language and subcategory table are
        // read throughout.
        act = (MainActivity)getActivity();
        homeFragment =new HomeFragment();
        act.current_fragment_id = R.id.nav_home;
        database = FirebaseDatabase.getInstance();
        refDatabaseUser = database.getReference(getString(R.string.FirebaseDB_user));
        refDatabaseQuery = database.getReference(getString(R.string.FirebaseDB_query));
        mFunctions = FirebaseFunctions.getInstance();

        // Arguments must carry RESEARCH_KEY; with no arguments bundle this call throws.
        research_key = getArguments().getString("RESEARCH_KEY");

        arr_subcategory=new ArrayList<>();
        // Each entry is a comma-separated string whose second field names a string resource and
        // whose third is a tag, so an entry with fewer than three fields throws.
        for(int i=0;i<act.arr_subcat_id.length;i++){
            String subcategoryName = act.arr_subcat_id[i].split(",")[1];
            String subcategoryTag = act.arr_subcat_id[i].split(",")[2];
            int resId = act.getResources().getIdentifier(subcategoryName, "string",
                    getContext().getPackageName());
            // The score runs from 0 to 100; keeping names that score 80 or more lets partial or
            // reordered words in the key still match the localized subcategory name.
            if(FuzzySearch.tokenSetPartialRatio(research_key, getString(resId))>=80){
                Category category = new Category("", "", subcategoryName, subcategoryTag, 0);
                arr_subcategory.add(category);
            }
        }
        arr_usersfound=new ArrayList<>();

        // The adapters are built here, not in onCreateView, so they and their lists survive view
        // recreation.
        usersResultsAdapter = new UsersResultsAdapterInfScroll(getContext(), arr_usersfound);
        subCategoryAdapter = new SubCategoryAdapter(getContext(), arr_subcategory);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_result_search, container, false);

        listSubCategoryResults = rootView.findViewById(R.id.list_subcategories_results);

        listUsersResults = rootView.findViewById(R.id.list_users_found_results);

        txtUsersFound = rootView.findViewById(R.id.txt_users_found_results);

        scrollView = rootView.findViewById(R.id.scroll_results);

        progressBar = rootView.findViewById(R.id.progress_bar_results);

        // Recreated with the view; filterUsers or the scroll listener fills it before loadUsers
        // reads it.
        array_users=new ArrayList<>();

        RecyclerView.LayoutManager layoutManagerSubCategory = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        listSubCategoryResults.setAdapter(subCategoryAdapter);
        listSubCategoryResults.setLayoutManager(layoutManagerSubCategory);

        subCategoryAdapter.setOnItemClickListener(new SubCategoryAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                // The subcategory's resource name, not its localized text, becomes the search key
                // handed to the next screen.
                research_key = arr_subcategory.get(position).getSubcategoryName();

                Bundle bundle = new Bundle();
                bundle.putString("RESEARCH_KEY", research_key);

                FragmentManager fragManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragTransaction = fragManager.beginTransaction();
                Fragment persFrag = new UserListFragment();
                persFrag.setArguments(bundle);
                fragTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                fragTransaction.replace(R.id.main_container, persFrag);
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
            }
        });

        // The list never scrolls on its own; the NestedScrollView scrolls the whole page, and its
        // position drives paging.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                //Disable scroll of RecycleView
                return false;
            }
        };


        listUsersResults.setAdapter(usersResultsAdapter);
        listUsersResults.setLayoutManager(layoutManager);

        usersResultsAdapter.setOnItemClickListener(new UsersResultsAdapterInfScroll.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                Bundle bundle = new Bundle();
                // The clicked row's user ID is passed under "KEY" to the profile screen.
                bundle.putString("KEY", arr_usersfound.get(position).getUserID());

                FragmentManager fragManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragTransaction = fragManager.beginTransaction();
                Fragment persFrag = new OpenProfileFragment();
                persFrag.setArguments(bundle);
                fragTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                fragTransaction.replace(R.id.main_container, persFrag);
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
            }
        });

        // The first view creation asks for ten hits; a later one only restores the count text from
        // the retained nr_users and arr_usersfound and hides the spinner.
        if(flag_init) {
            filterUsers(research_key, 1, 10);
            flag_init=false;
        }
        else{
            if(arr_usersfound.size()>0){
                txtUsersFound.setText(act.getString(R.string.FResults_usersfound,nr_users));
            } else {
                txtUsersFound.setText(act.getString(R.string.FResults_nousers));
            }
            progressBar.setVisibility(View.GONE);
        }

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                scrollY = scrollView.getScrollY();
                // The bottom is reached when the offset equals content height minus viewport
                // height. With nr_users 25, pages 1 and 2 trigger loads (25 > 10, 25 > 20) and
                // pages 3 stops them (25 > 30 is false).
                if(scrollY == (scrollView.getChildAt(0).getMeasuredHeight()-scrollView.getMeasuredHeight()) &&
                        (nr_users>pages*10) && isLoadingComplete) {
                    isLoadingComplete=false;
                    // An empty row is appended as a loading placeholder, and the adapter flag is
                    // set with it; loadUsers removes the row and clears the flag.
                    arr_usersfound.add(new UsersFound());

                    usersResultsAdapter.isLoadingAdded=true;
                    usersResultsAdapter.notifyItemInserted(arr_usersfound.size() - 1);

                    array_users.clear();
                    // Keys under this node are result indexes: with pages 1 the range "10" to "19"
                    // reads the eleventh to twentieth IDs. orderByKey sorts integer-like keys
                    // numerically, so "2" does not fall inside "10" to "19".
                    refDatabaseQuery.child(act.user_id_logged)
                            .child(act.getString(R.string.FirebaseDB_query_name)).orderByKey()
                            .startAt(String.valueOf(pages*10))
                            .endAt(String.valueOf((pages+1)*10-1))
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    for(DataSnapshot ds : dataSnapshot.getChildren()) {
                                        array_users.add(ds.getValue(String.class));
                                    }
                                    // loadUsers runs one second later, but pages++ below runs at
                                    // once, so loadUsers already sees the incremented value and
                                    // treats the batch as a later page.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadUsers();
                                        }
                                    }, 1000);

                                    pages++;
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                }
            }
        });

        return rootView;
    }

    /**
     * Sends the name, store, hits, the caller's coordinates and the logged-in user ID to the
     * callable function. The continuation stores the returned ID list in result and the total in
     * nr_users before passing the list on.
     */
    private Task<ArrayList<String>> getUsersByName(String name, int store, int hits) {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put(act.getString(R.string.FirebaseF_getusersbyname_name), name);
        data.put(act.getString(R.string.FirebaseF_getusersbyname_store), store);
        data.put(act.getString(R.string.FirebaseF_getusersbyname_hits), hits);
        data.put(act.getString(R.string.FirebaseF_getusersbyname_lat), act.myLatitude);
        data.put(act.getString(R.string.FirebaseF_getusersbyname_lng), act.myLongitude);
        data.put(act.getString(R.string.FirebaseF_getusersbyname_id), act.user_id_logged);

        return mFunctions.getHttpsCallable(act.getString(R.string.FirebaseF_getusersbyname))
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, ArrayList<String>>() {
                    @Override
                    public ArrayList<String> then(Task<HttpsCallableResult> task) throws Exception {
                        // getResult throws if the call failed, which makes the returned task fail,
                        // so filterUsers takes its error branch.
                        Object data = task.getResult().getData();
                        result=(ArrayList<String>) ((Map<String, Object>) data).get(act.getString(R.string.FirebaseF_getusersbyname_result));
                        nr_users=(int) ((Map<String, Object>) data).get(act.getString(R.string.FirebaseF_getusersbyname_nr));
                        return result;
                    }
                });
    }

    private void filterUsers(String key, int store, int hits) {
        // The key is lowercased before it is sent.
        getUsersByName(key.toLowerCase(), store, hits).addOnCompleteListener(new OnCompleteListener<ArrayList<String>>() {
            @Override
            public void onComplete(@NonNull Task<ArrayList<String>> task) {
                if (!task.isSuccessful()) {
                    Exception e = task.getException();
                    // On failure the spinner is hidden and the exception message is shown in a
                    // long toast.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    array_users=task.getResult();
                    // With no IDs the spinner is hidden here, because loadUsers then loops zero
                    // times and never reaches the code that hides it.
                    if(array_users.size()==0){
                        txtUsersFound.setText(R.string.FResults_nousers);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        txtUsersFound.setText(act.getString(R.string.FResults_usersfound, nr_users));
                    }
                    loadUsers();
                }
            }
        });
    }

    /**
     * Issues one single-value read per ID in array_users, and each callback appends a row; the
     * batch is finished in the callback for the last requested index.
     */
    private void loadUsers() {
        for(int ct=0;ct<array_users.size();ct++){
            // A final copy of the loop index is needed inside the anonymous listener; it is the
            // request index, not the order in which replies arrive.
            int finalCt = ct;
            refDatabaseUser.child(array_users.get(ct)).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    String name=dataSnapshot.child(act.getString(R.string.FirebaseDB_user_name))
                            .getValue(String.class);
                    String surname=dataSnapshot.child(act.getString(R.string.FirebaseDB_user_surname))
                            .getValue(String.class);
                    String cityImported=dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location))
                            .child(act.getString(R.string.FirebaseDB_user_location_city))
                            .child(act.myLanguage).getValue(String.class);
                    // A localized city that exists but is blank falls back to the "default" child;
                    // a missing localized value stays null with no fallback. Country below follows
                    // the same rule.
                    if(cityImported!=null&&cityImported.trim().length()==0) {
                        cityImported = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location))
                                .child(act.getString(R.string.FirebaseDB_user_location_city))
                                .child("default").getValue(String.class);
                    }
                    final String city=cityImported;
                    String countryImported=dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location))
                            .child(act.getString(R.string.FirebaseDB_user_location_country))
                            .child(act.myLanguage).getValue(String.class);
                    if(countryImported!=null&&countryImported.trim().length()==0) {
                        countryImported = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location))
                                .child(act.getString(R.string.FirebaseDB_user_location_country))
                                .child("default").getValue(String.class);
                    }
                    final String country=countryImported;
                    String pic=dataSnapshot.child(act.getString(R.string.FirebaseDB_user_pic))
                            .getValue(String.class);
                    UsersFound usersFound = new UsersFound(dataSnapshot.getKey(),
                            name, surname, city, country, pic);
                    arr_usersfound.add(usersFound);

                    // Each batch gets one ad row: with more than five IDs it is appended when the
                    // callback for the fifth requested ID runs, otherwise when the one for the
                    // last ID runs. A full page of ten IDs therefore adds eleven rows.
                    if(array_users.size()>5){
                        if(finalCt==4){
                            UsersFound adsItem = new UsersFound("AD_ITEM", "", "", "",
                                    "", "");
                            arr_usersfound.add(adsItem);
                        }
                    } else {
                        if(finalCt==array_users.size()-1){
                            UsersFound adsItem = new UsersFound("AD_ITEM", "", "", "",
                                    "", "");
                            arr_usersfound.add(adsItem);
                        }
                    }

                    // (pages-1)*11 is where the batch starts. With pages 2, rows 0 to 10 hold the
                    // first page's ten users and its ad, so the placeholder at 11 is removed and
                    // rows from 11 to the end are announced.
                    if(finalCt==array_users.size()-1){
                        if(pages>1) {
                            arr_usersfound.remove((pages-1) * 11);
                            usersResultsAdapter.notifyItemRemoved((pages-1) * 11);
                            usersResultsAdapter.isLoadingAdded=false;
                        }
                        // The page's users and its ad row
                        usersResultsAdapter.notifyItemRangeInserted((pages-1) * 11,
                                arr_usersfound.size() - (pages-1) * 11);
                        // Reopens the scroll listener for the next page and hides the spinner used
                        // by the first load.
                        isLoadingComplete=true;
                        progressBar.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }
}
