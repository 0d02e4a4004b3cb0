/*
 * Builds the home screen: a category list made from the activity's arrays, job hints that filter
 * as the user types, and a user search by name. Each non-empty text change restarts a 500 ms
 * CountDownTimer, raises users_search, empties the user list and filters the hints. When the timer
 * ends, filterUsers calls the callable function through getUsersByName and then reads each
 * returned user from the Realtime Database. The fragment shares state with MainActivity through
 * act (level flags, current fragment id, tutorial flags, location, language and logged user id),
 * so act must be set in onCreate before any other method runs. Tapping a category, hint or user,
 * or submitting the query, replaces main_container with another fragment on the back stack, and
 * the tutorial starts the first time the category list is laid out.
 */
package com.application.lpu;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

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

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class HomeFragment extends Fragment {
    /**
     * List_categories never scrolls by itself. List_hints gets hintsAdapter only after the first
     * non-empty text change. List_hints_users shows the users returned by the name search.
     */
    private RecyclerView List_categories, List_hints, List_hints_users;
    private SearchView SearchView_subcategory;
    private CategoryAdapter adapter ;
    private HintsAdapter hintsAdapter;
    /**
     * Set once in onCreate and used by every method, so the fragment must be hosted by
     * MainActivity.
     */
    public  MainActivity act;
    private ArrayList<Category> arr_category;
    /**
     * The same list object is held by hintsAdapter, and the hint click listener reads the tapped
     * entry from it by adapter position.
     */
    private ArrayList<Hints> arr_hints_subcat;
    /**
     * Held by hintsUsersAdapter and filled asynchronously by filterUsers, so its order follows the
     * order in which database replies arrive.
     */
    public  ArrayList<UsersFound> arr_hints_users;
    // Raised whenever the user list is cleared, so that answers of an earlier search are dropped
    private int users_search;
    /**
     * Holds the last submitted query or tapped hint label, which is handed on to the next fragment
     * as RESEARCH_KEY.
     */
    private String research_key;
    private TextView txt_divider_jobs, txt_divider_users;
    /**
     * Parent node of the per-user query entries, which are cleared each time the view is created.
     */
    private DatabaseReference refDatabaseQuery;
    private LinearLayout search_layout;
    private FirebaseFunctions mFunctions;
    private FirebaseDatabase database;
    private DatabaseReference refDatabaseUser, refDatabaseJob;
    private ProgressBar progressBar;
    private HintsUsersAdapter hintsUsersAdapter;
    private View img_bar_home;
    /**
     * The pending search timer; at most one is live, because each text change cancels the previous
     * timer before starting a new one.
     */
    private CountDownTimer cntr;
    /**
     * Used as both the total time and the tick interval, so onFinish fires 500 ms after the last
     * keystroke and onTick does nothing useful.
     */
    private int waitingTime = 500;
    /**
     * The two logos are shared elements under the fixed names trans_logo1 and trans_logo2 when a
     * category is opened.
     */
    private ImageView img_logo1, img_logo2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the hosting activity is not a MainActivity; the
        // activity is attached by the time onCreate runs, so getActivity is not null here.
        act=(MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Layout
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        //Set booleans
        act.isReturnedToLevelZero = true;
        // Both flags are set back to true whenever the view is rebuilt, and each navigation
        // listener below sets them to false before leaving.
        act.level_zero = true;

        //Postpone transition
        postponeEnterTransition();

        //Set current fragment id
        act.current_fragment_id = R.id.nav_home;

        //attivo lo sfondo del tutorial
        act.tutorial_background.setVisibility(View.VISIBLE);

        //Get firebase function
        mFunctions = FirebaseFunctions.getInstance();


        //Get firebase db
        database = FirebaseDatabase.getInstance();
        // The node names come from string resources, so the paths can change without touching this
        // code.
        refDatabaseJob = database.getReference(getString(R.string.FirebaseDB_jobs));
        refDatabaseUser = database.getReference(getString(R.string.FirebaseDB_user));
        refDatabaseQuery = database.getReference(getString(R.string.FirebaseDB_query));

        //Cancel old query
        refDatabaseQuery.child(act.user_id_logged).child(getString(R.string.FirebaseDB_query_job)).removeValue();
        // Removes both the job and the name entries under the logged user's query node, so no
        // query from an earlier visit remains when home is shown.
        refDatabaseQuery.child(act.user_id_logged).child(getString(R.string.FirebaseDB_query_name)).removeValue();

        //SearchView and RecyclerView items
        SearchView_subcategory = v.findViewById(R.id.searchview_subcategory);
        List_categories = v.findViewById(R.id.list_categories);
        search_layout = v.findViewById(R.id.layout_search);
        List_hints = v.findViewById(R.id.hint_list);
        List_hints_users = v.findViewById(R.id.hint_list_users);
        txt_divider_jobs = v.findViewById(R.id.text_divider_jobs);
        txt_divider_users = v.findViewById(R.id.text_divider_users);
        img_bar_home =  v.findViewById(R.id.img_bar_homefrag);
        progressBar = v.findViewById(R.id.progress_bar_home);
        img_logo1 = v.findViewById(R.id.logo_home1);
        img_logo2 = v.findViewById(R.id.logo_home2);

        //Arraylist Category
        arr_category = new ArrayList<>();

        //Arraylist Subcategory
        arr_hints_subcat = new ArrayList<>();

        //Arraylist Users
        arr_hints_users = new ArrayList<>();

        //Adapter setup
        adapter = new CategoryAdapter(getContext(), arr_category, act.height_banner);
        // The adapter is attached while arr_category is still empty; the loops below fill it, and
        // adapter.notifyDataSetChanged further down makes the list show the entries.
        List_categories.setAdapter(adapter);

        //Recyclerview setup (set linearlayout)
        LinearLayoutManager llm = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                // Returning false hands vertical scrolling to the enclosing scrollview_home, so
                // the categories scroll with the rest of the page.
                return false;
            }
        };
        // The category loop splits each entry on commas and keeps field 0 as id and field 1 as
        // photo; for example "a,b" yields Category("a", "b", "", "", 0). The hint loop keeps the
        // resource name in Hints together with its localized text.
        List_categories.setLayoutManager(llm);

        //Caricare categorie in RecyclerView
        for (int i = 0; i < act.arr_categ_id.length; i++){

            //Get info
            String id = act.arr_categ_id[i].split(",")[0];
            // Each category entry must have the form "id,photo", or indexing [1] throws
            // ArrayIndexOutOfBoundsException. Subcategory entries below have the form
            // "category,job,photo", and their second field must name a string resource, since
            // getIdentifier returns 0 when nothing matches and getString(0) throws.
            String photo = act.arr_categ_id[i].split(",")[1];

            //Create category object
            Category c = new Category(id, photo,"","",0);

            //Insert into Category array
            arr_category.add(c);

        }

        //Caricare suggerimenti in RecyclerView
        for (int i = 0; i < act.arr_subcat_id.length; i++){

            //Get info
            String resLabel = act.arr_subcat_id[i].split(",")[1];

            //Get string id
            int label_id = act.getResources().getIdentifier(resLabel, "string", act.getPackageName());

            //Get string
            String label = act.getString(label_id);

            //Create hint object
            Hints h = new Hints(resLabel, label, 0);

            //Insert into Hint array
            arr_hints_subcat.add(h);

        }

        //Set on touch listener to scrollview
        v.findViewById(R.id.scrollview_home).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the page hides the soft keyboard.
                act.closeKeyBoard();
                // Returning false leaves the event unconsumed, so the scroll view still scrolls on
                // the same touch.
                return false;
            }
        });

        //Start transition as soon as recyclerview has over
        List_categories.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            // The listener removes itself on its first call, so the postponed transition is
            // released and the tutorial launched only once per created view. It must wait for
            // layout because the tutorial targets the first category row, which exists only after
            // layout.
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                //Remove "OnLayoutChangeListener"
                v.removeOnLayoutChangeListener(this);

                //Begin enter transition
                startPostponedEnterTransition();

                //Launch tutorial
                startTutorial();
            }
        });

        //Notify adapter
        adapter.notifyDataSetChanged();


        //Adapter setup
        hintsAdapter = new HintsAdapter(getContext(), arr_hints_subcat);

        //Set hintlist linear layout
        List_hints.setLayoutManager(new LinearLayoutManager(getContext()));

        //Set adapter hints users
        hintsUsersAdapter = new HintsUsersAdapter(getContext(), arr_hints_users);
        // List_hints_users gets its adapter at once, while List_hints waits for the first typed
        // text.
        List_hints_users.setAdapter(hintsUsersAdapter);

        //Disable generic items animation
        List_hints_users.setItemAnimator(null);

        //Set hintlist linear layout
        List_hints_users.setLayoutManager(new LinearLayoutManager(getContext()));

        //SearchView listener
        SearchView_subcategory.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                //Get query
                research_key= SearchView_subcategory.getQuery().toString();

                //Clear searchview query
                SearchView_subcategory.setQuery("",false);

                //Set arguments
                Bundle args = new Bundle();
                // The raw typed text is passed, unlike the hint listener, which passes a resource
                // label.
                args.putString("RESEARCH_KEY", research_key);

                //Set level zero
                act.level_zero = false;
                // Marks the screen as left before the transaction runs.
                act.isReturnedToLevelZero = false;

                //Passare a ResultsFragment
                //Avviare fragment
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                //Add arguments to fragment
                ResultsFragment uFragment = new ResultsFragment();
                uFragment.setArguments(args);

                //Transition
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

                //Replace fragment
                transaction.replace(R.id.main_container, uFragment);
                // With the back stack entry, pressing back brings this fragment back and runs
                // onCreateView again, which resets the flags and clears the query node.
                transaction.addToBackStack(null);

                //Commit transaction
                transaction.commit();

                // Returning false leaves the SearchView's default submit handling in place.
                // Clearing the query above fires onQueryTextChange with empty text, which cancels
                // a pending timer and empties the lists.
                return false;

            }

            @Override
            public boolean onQueryTextChange(final String s) {

                // Text made only of spaces counts as empty and takes the clearing branch.
                if(s.trim().length() > 0) {

                    //Cancel old timer if any
                    if (cntr != null) {

                        //Set timer
                        cntr.cancel();

                    }

                    //Set timer
                    cntr = new CountDownTimer(waitingTime, waitingTime) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        // Debounce example: typing a and then b within 500 ms cancels the timer
                        // started for "a", so only "ab" reaches filterUsers, 500 ms after the b
                        // keystroke.
                        @Override
                        public void onFinish() {

                            //Search users
                            filterUsers(s, 0, 10);

                        }

                    };

                    //Set timer
                    cntr.start();

                    //Clear users
                    users_search++;
                    // Raising the counter makes pending replies of an earlier search fail their
                    // check in filterUsers. For example, a search captured with 3 is ignored once
                    // the next keystroke has raised the counter to 4.
                    arr_hints_users.clear();
                    hintsUsersAdapter.notifyDataSetChanged();

                    //Show progress bar
                    progressBar.setVisibility(View.VISIBLE);

                    //Scambiare adapter a hintlist
                    List_hints.setAdapter(hintsAdapter);

                    //Filtrare suggerimenti
                    int hint_found = hintsAdapter.filter(s);

                    // The jobs divider is shown only when the filter returns at least one matching
                    // hint.
                    if(hint_found > 0)
                        txt_divider_jobs.setVisibility(View.VISIBLE);
                    else
                        txt_divider_jobs.setVisibility(View.GONE);

                }

                else {

                    // Users only enter the list through a timer, so when no timer was ever created
                    // the user list is already empty and the clearing step is skipped.
                    if(cntr != null){

                        //Cancel timer
                        cntr.cancel();

                        //Clear userlist
                        users_search++;
                        arr_hints_users.clear();
                        hintsUsersAdapter.notifyDataSetChanged();

                    }

                    //Clear subcategories
                    arr_hints_subcat.clear();
                    // Empties the same list that hint clicks read from by position.
                    hintsAdapter.notifyDataSetChanged();

                    //Hide dividers
                    txt_divider_jobs.setVisibility(View.GONE);
                    txt_divider_users.setVisibility(View.GONE);

                    //Hide progress bar
                    progressBar.setVisibility(View.GONE);

                }

                // Returning false lets the SearchView handle the change further in its usual way.
                return false;

            }

        });

        //Listener hint
        hintsAdapter.setOnItemClickListener(new HintsAdapter.OnItemClickListener() {
            // Opens UserListFragment for the tapped hint, passing its resource label rather than
            // its displayed text.
            @Override
            public void OnItemClick(int position) {

                //Set level zero
                act.level_zero = false;
                // Marks the screen as left before navigating.
                act.isReturnedToLevelZero = false;

                //Ottenere hint
                research_key = arr_hints_subcat.get(position).getHintResLabel();

                //Set arguments
                Bundle args = new Bundle();
                args.putString("RESEARCH_KEY", research_key);

                //Avviare fragment userlist
                //Avviare fragment
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                //Add arguments to fragment
                UserListFragment uFragment = new UserListFragment();
                uFragment.setArguments(args);

                //Transition
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

                //Replace fragment
                transaction.replace(R.id.main_container, uFragment);
                // Keeps home on the back stack, so back returns here.
                transaction.addToBackStack(null);

                //Commit transaction
                transaction.commit();

                //Chiudere tastiera
                act.closeKeyBoard();

                //Clear searchview query
                SearchView_subcategory.setQuery("",false);

            }
        });


        //Listener user
        hintsUsersAdapter.setOnItemClickListener(new HintsUsersAdapter.OnItemClickListener() {
            // Opens the tapped user's profile, passing the database key under "KEY".
            @Override
            public void OnItemClick(int position) {

                //Set level zero
                act.level_zero = false;
                act.isReturnedToLevelZero = false;

                //Get data
                UsersFound user = arr_hints_users.get(position);

                //Set bundle
                Bundle bundle = new Bundle();
                // getUserID holds the database key that filterUsers took from
                // dataSnapshot.getKey().
                bundle.putString("KEY", user.getUserID());

                //Aprire profilo utente
                FragmentTransaction transaction= getActivity().getSupportFragmentManager().beginTransaction();

                //Setup nuovo fragment
                OpenProfileFragment fragment= new OpenProfileFragment();
                fragment.setArguments(bundle);

                //Perform transition to new fragment
                transaction.replace(R.id.main_container, fragment);
                // No custom animation is set here, unlike the hint and submit paths.
                transaction.setReorderingAllowed(true);

                //Add transaction to stack
                transaction.addToBackStack(null);

                //Commit transaction
                transaction.commit();

                //Close key board
                act.closeKeyBoard();

                //Clear search query
                SearchView_subcategory.setQuery("", false);

            }
        });


        //Listener
        adapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {
            // Opens HomeChildFragment with the tapped category's name and photo path. The banner
            // image, title, bar and logos are shared elements of the transition.
            @Override
            public void OnItemClick(int position) {

                //Set level 0
                act.level_zero = false;
                act.isReturnedToLevelZero = false;

                //Ottenere categoria cliccata
                String category = arr_category.get(position).getCategoryName();

                //Get photo path
                String path = arr_category.get(position).getCategoryPhotopath();

                //Set bundle
                Bundle bundle = new Bundle();
                bundle.putString("CATEGORY", category);
                bundle.putString("PHOTO", path);

                //Passare a HomeChildFragment con sottocategorie
                FragmentTransaction transaction= getActivity().getSupportFragmentManager().beginTransaction();

                //Get views to transition
                ImageView view_banner = List_categories.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_banner_category);
                // The tapped row is on screen, so its view holder is found; each view's own
                // transitionName becomes the shared element name in the next fragment.
                TextView  view_title = List_categories.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txt_banner_category);

                //Setup nuovo fragment
                HomeChildFragment child_frag = new HomeChildFragment();
                child_frag.setArguments(bundle);

                //Perform transition to new fragment
                transaction.replace(R.id.main_container, child_frag);
                transaction.addSharedElement(view_banner, view_banner.getTransitionName());
                transaction.addSharedElement(view_title, view_title.getTransitionName());
                transaction.addSharedElement(img_bar_home, img_bar_home.getTransitionName());
                // The logos use fixed names, so the next fragment must give its matching views the
                // transition names trans_logo1 and trans_logo2.
                transaction.addSharedElement(img_logo1, "trans_logo1");
                transaction.addSharedElement(img_logo2, "trans_logo2");
                // Reordering lets the fragment manager run shared element transitions and
                // postponed enter transitions correctly.
                transaction.setReorderingAllowed(true);

                //Add transaction to stack
                transaction.addToBackStack(null);

                //Commit transaction
                transaction.commit();

            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        //Set current destination on the menu
        act.bottomNav.getMenu().findItem(R.id.nav_home).setChecked(true);

    }

    /**
     * Runs the name lookup and then loads each returned user. store_place and hits are passed
     * unchanged to the callable function, and the timer always passes 0 and 10.
     */
    private void filterUsers(String name, int store_place, int hits){

        // The counter is captured when the timer fires; any keystroke after this point makes the
        // replies stale.
        final int search = users_search;

        //Set query value
        getUsersByName(name.toLowerCase(), store_place, hits).addOnCompleteListener(new OnCompleteListener<String[]>() {
            @Override
            public void onComplete(@NonNull Task<String[]> task) {

                // The text changed since: this search is no longer wanted
                if (search != users_search) return;

                // A failed lookup leaves the list and divider unchanged.
                if (!task.isSuccessful()) {

                    //Failed lookups only end the progress bar
                    progressBar.setVisibility(View.GONE);

                } else {

                    //Ritornare lista di utenti
                    String[] array_users = task.getResult();

                    //Clear array
                    arr_hints_users.clear();

                    // With an empty result the per-user loop never runs, so the divider and
                    // progress bar are hidden here. A non-empty result keeps the bar until the
                    // reply for the last ID arrives.
                    if(array_users.length > 0)
                        txt_divider_users.setVisibility(View.VISIBLE);
                    else {
                        txt_divider_users.setVisibility(View.GONE);
                        // Ends the progress bar for an empty result.
                        progressBar.setVisibility(View.GONE);
                    }

                    //Prendere utenti da database
                    for(int i = 0; i < array_users.length; i++){

                        // Each listener keeps its own index, because i keeps changing while the
                        // replies are still pending.
                        final int position = i;

                        //Prendere utente con questo ID
                        refDatabaseUser.child(array_users[i]).addListenerForSingleValueEvent(new ValueEventListener() {
                            // Reads name, surname, city and photo for one user. The city in
                            // act.myLanguage is replaced by the "default" entry when it is
                            // missing or blank.
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                // Checked again in every reply, since a reply may arrive after a
                                // newer search has started.
                                if (search != users_search) return;

                                //Prendere dati da mostrare
                                String name = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_name)).getValue(String.class);
                                String surname = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_surname)).getValue(String.class);

                                //Prendere residenza primaria
                                String location = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location))
                                        .child(act.getString(R.string.FirebaseDB_user_location_city))
                                        .child(act.myLanguage).getValue(String.class);

                                //Se posizione nella lingua selezionata non è disponibile prendere la default
                                if(location == null || location.trim().length() == 0)
                                    location = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location))
                                            .child(act.getString(R.string.FirebaseDB_user_location_city))
                                            .child("default").getValue(String.class);

                                //Prendere photopath
                                String photopath = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_pic)).getValue(String.class);

                                //Create object user
                                UsersFound u = new UsersFound(dataSnapshot.getKey(), name, surname, location, "", photopath);

                                //Insert into arraylist
                                arr_hints_users.add(u);

                                // Completion is tied to the reply for the last ID and not to how
                                // many replies have come in. Replies that arrive after it are
                                // added to the list without a further notify.
                                if(position == array_users.length - 1){

                                    //Notify adapter
                                    hintsUsersAdapter.notifyDataSetChanged();

                                    //Hide progress bar
                                    progressBar.setVisibility(View.GONE);

                                }

                            }

                            // A cancelled read adds nothing and does not hide the progress bar.
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });
                    }

                    //Notify adapter
                    hintsUsersAdapter.notifyDataSetChanged();

                }
            }
        });

    }


    /**
     * Sends six parameters under keys taken from string resources (name, store_place, hits, the
     * activity's latitude and longitude, and the logged user id) to the callable named by
     * FirebaseF_getusersbyname. It returns the IDs found in the result map as a String array.
     */
    private Task<String[]> getUsersByName(String name, int store_place, int hits) {

        //Creare mappa di valori per parametri funzione Firebase
        Map<String, Object> data = new HashMap<>();
        // These keys must match the parameter names the callable function reads.
        data.put(act.getString(R.string.FirebaseF_getusersbyname_name), name);
        data.put(act.getString(R.string.FirebaseF_getusersbyname_store), store_place);
        data.put(act.getString(R.string.FirebaseF_getusersbyname_hits), hits);
        data.put(act.getString(R.string.FirebaseF_getusersbyname_lat), act.myLatitude);
        data.put(act.getString(R.string.FirebaseF_getusersbyname_lng), act.myLongitude);
        data.put(act.getString(R.string.FirebaseF_getusersbyname_id), act.user_id_logged);

        // continueWith maps the call's result on completion, and any exception thrown inside then
        // makes the returned task fail; filterUsers treats that as a failed lookup.
        return mFunctions
                .getHttpsCallable(act.getString(R.string.FirebaseF_getusersbyname))
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String[]>() {

                    @Override
                    public String[] then(@NonNull Task<HttpsCallableResult> task) throws Exception {

                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        Map<String,Object> result = (Map<String, Object>) task.getResult().getData();

                        //Convertire lista in array
                        ArrayList temp_array = (ArrayList)result.get(act.getString(R.string.FirebaseF_getusersbyname_result));

                        //Creare Array
                        String[] id_array = new String[temp_array.size()];
                        // For example, a result list of three IDs fills a three-slot array. A
                        // missing result key gives a NullPointerException and a non-string element
                        // gives an ArrayStoreException, and either one fails the task.
                        id_array = (String[]) temp_array.toArray(id_array);

                        // The IDs keep the order in which the function listed them.
                        return id_array;

                    }


                });

    }

    /**
     * Builds and starts the home showcase sequence once. It is called from the category list's
     * first layout, because the third step targets the first category row through
     * findViewByPosition(0), which is null before layout.
     */
    private void startTutorial(){

        //Creare configurazione
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view

        final MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(act);

        //Reset tutorial
        if(act.tutorial_enabled){
            // When the tutorial is enabled, all six named showcases are reset, so every screen's
            // tutorial shows again.
            MaterialShowcaseView.resetSingleUse(act, "home");
            MaterialShowcaseView.resetSingleUse(act, "homechild");
            MaterialShowcaseView.resetSingleUse(act, "homechild2");
            MaterialShowcaseView.resetSingleUse(act, "OpenProfile");
            MaterialShowcaseView.resetSingleUse(act, "MyProfile");
            MaterialShowcaseView.resetSingleUse(act, "MyProfileEdit");
        }

        sequence.setConfig(config);
        // The sequence records that it has fired under the id "home", which the reset above
        // clears.
        sequence.singleUse("home");

        // When the sequence has already fired, the tutorial background made visible in
        // onCreateView is hidden at once.
        if(!sequence.hasFired()) {

            //Passo 1
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(act)
                    .setTarget(search_layout)
                    .setDismissOnTouch(true)
                    .setTitleText(act.getResources().getString(R.string.Tutorial_welcome))
                    .setTitleTextColor(act.getResources().getColor(R.color.color_theme))
                    .setContentText(act.getResources().getString(R.string.Tutorial_welcome2))
                    .setContentTextColor(Color.WHITE)
                    .setMaskColour(act.getResources().getColor(R.color.color_tutorial))
                    .withoutShape()
                    .setGravity(Gravity.CENTER)
                    .build());

            //Passo 2
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(act)
                    .setTarget(search_layout)
                    .setDismissOnTouch(true)
                    .setDismissText(act.getResources().getString(R.string.Tutorial_dismiss))
                    .setDismissTextColor(act.getResources().getColor(R.color.color_theme_dark))
                    .setTitleText(act.getResources().getString(R.string.Tutorial_searchtitle))
                    .setTitleTextColor(act.getResources().getColor(R.color.color_theme))
                    .setContentText(act.getResources().getString(R.string.Tutorial_searchview))
                    .setContentTextColor(Color.WHITE)
                    .setDismissStyle(Typeface.DEFAULT_BOLD)
                    .setMaskColour(act.getResources().getColor(R.color.color_tutorial))
                    .withRectangleShape(false)
                    .build());

            //Passo 3
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(act)
                    .setTarget(List_categories.getLayoutManager().findViewByPosition(0))
                    .setDismissOnTouch(true)
                    .setDismissText(act.getResources().getString(R.string.Tutorial_dismiss))
                    .setDismissTextColor(act.getResources().getColor(R.color.color_theme_dark))
                    .setTitleText(act.getResources().getString(R.string.Tutorial_categtitle))
                    .setTitleTextColor(act.getResources().getColor(R.color.color_theme))
                    .setContentText(act.getResources().getString(R.string.Tutorial_categories))
                    .setContentTextColor(Color.WHITE)
                    .setDismissStyle(Typeface.DEFAULT_BOLD)
                    .setMaskColour(act.getResources().getColor(R.color.color_tutorial))
                    .withRectangleShape(false)
                    .build());


            //Passo 4 (bottomNav)
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(act)
                    .setTarget(act.bottomNav)
                    .setDismissOnTouch(true)
                    .setDismissText(act.getResources().getString(R.string.Tutorial_dismiss))
                    .setDismissTextColor(act.getResources().getColor(R.color.color_theme_dark))
                    .setDismissStyle(Typeface.DEFAULT_BOLD)
                    .setTitleText(act.getResources().getString(R.string.Tutorial_bottomnavtitle))
                    .setTitleTextColor(act.getResources().getColor(R.color.color_theme))
                    .setContentText(act.getResources().getString(R.string.Tutorial_bottomNav))
                    .setContentTextColor(Color.WHITE)
                    .setMaskColour(act.getResources().getColor(R.color.color_tutorial))
                    .withRectangleShape(true)
                    .setShapePadding(30)
                    .build());

            //Dopo il terzo passo nascondo lo sfondo del tutorial
            sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
                @Override
                public void onDismiss(MaterialShowcaseView itemView, int position) {
                    // Positions count from zero, so 2 is the third step; the background is hidden
                    // from that point on, while the bottom navigation step still shows its own
                    // mask.
                    if(position==2)
                        act.tutorial_background.setVisibility(View.GONE);
                }
            });
            //Parte il tutorial dopo 1 secondo
            // Starts the sequence after 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Handler() is created on the main thread here, so the sequence starts on it
                    // one second after this call.
                    sequence.start();
                    // Storing false and clearing the flag stops later calls from resetting the
                    // tutorials again.
                    act.sharedPref.edit().putBoolean("TUTORIAL", false).apply();
                    act.tutorial_enabled=false;
                }
            }, 1000);

        }else
            act.tutorial_background.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
