/*
 * Shows the logged-in user's own profile. The user record is read once from the user node to fill
 * the picture, name, contact, gender, status and location views. Then one rating read per listed
 * job adds that job to a three-column grid. A side drawer, built from an expandable list, offers
 * notifications, settings, help, info and logout. Notification counters are watched by a child
 * listener attached in onStart and removed in onStop, and are zeroed once the notifications group
 * has been clicked. Most shared state lives on the hosting MainActivity (act), which onCreate must
 * set before onCreateView runs.
 */
package com.application.lpu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionInflater;

import com.borjabravo.readmoretextview.ReadMoreTextView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * The hosting activity must be a MainActivity, because onCreate casts getActivity() to it and
 * every later step reads and writes fields on that instance.
 */
public class MyProfileFragment extends Fragment {

    //defining view objects

    ImageView editbtn,img_gender,badge_notif_profile,btn_options;
    /**
     * Redrawn with notifyDataSetChanged whenever the notification badge or the counters change, so
     * the group rows show the current state.
     */
    ExpandableListAdapter expandableListAdapter;
    // expandable list view
    ExpandableListView expandableListView;
    // list data header
    List<NavigationDrawerItem> mainList;
    private FirebaseDatabase database;
    /**
     * User records and notification counters are keyed by the logged-in user id, while ratings are
     * keyed by id_Email and then by job description.
     */
    private DatabaseReference refDatabase,refDatabaseNotif,refDatabaseRating;
    /**
     * Only the notifications group gets an entry here, so it is the only group that can expand.
     */
    HashMap<NavigationDrawerItem, List<NavigationDrawerItem>> childList;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TextView Text_City, Text_Email, Text_Phone,Text_NameSurname,Text_Status,Text_Sex,img_bar;
    private ReadMoreTextView Text_PersonalDescription;
    private CircleImageView imgProfile;
    private RecyclerView view_list_jobs;
    private ProgressBar progressBar;
    private String Email,id_Email;
    /**
     * Built in onCreateView, attached in onStart and detached in onStop, so it only delivers
     * events while the fragment is started.
     */
    ChildEventListener childEventListener;

    /**
     * flag_open mirrors whether the notifications group is expanded and flips on each click of
     * group 0. flag_read becomes true on any click of group 0. It goes back to false when a new
     * positive count arrives while the group is collapsed, which marks that count as unseen.
     */
    private boolean flag_open,flag_read;

    /**
     * Assigned in onCreate and read by nearly every callback below for navigation flags, the user
     * id and resources.
     */
    public MainActivity act;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same shared-element transition is used both ways, so the profile image and bar
        // animate between this screen and the screens that share them.
        setSharedElementReturnTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.img_shared_element_transition));
        setSharedElementEnterTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.img_shared_element_transition));
        setReturnTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.img_fade_out_transition));

        // The enter transition waits until the profile picture has loaded, failed or been found
        // absent, and startPostponedEnterTransition is called in each of those cases.
        postponeEnterTransition();
        // The cast fails with a ClassCastException if the fragment is hosted by any other
        // activity.
        act = (MainActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_myprofile, container, false);

        act.isReturnedToLevelZero = true;

        // onCreateView runs again when this fragment returns from the back stack without a new
        // onCreate, so the transition is postponed again here.
        postponeEnterTransition();

        act.current_fragment_id = R.id.nav_profile;

        // The tutorial backdrop is shown first; startTutorial hides it at once if the sequence has
        // already run, or after its last item is dismissed.
        act.tutorial_background.setVisibility(View.VISIBLE);

        //DEFINE EXPANDABLE LIST

        mainList = new ArrayList<>();
        childList = new HashMap<>();

        //FIREBASE
        database = FirebaseDatabase.getInstance();
        refDatabase = database.getReference(getString(R.string.FirebaseDB_user));
        refDatabaseRating = database.getReference(getString(R.string.FirebaseDB_rating));
        refDatabaseNotif=database.getReference(getString(R.string.FirebaseDB_notif));

        // Both flags are reset on every view creation, matching the collapsed list that a new view
        // starts with.
        flag_open=false;
        flag_read=false;

        //MODIFY ADAPTER FOR EXPENDABLE LIST

        final NavigationDrawerItem menuNotif = new NavigationDrawerItem(R.drawable.ic_notifications_black,getString(R.string.FMyProf_drawermenu_Notifications),true,true);
        // The order of the adds fixes the group positions: notifications 0, settings 1, help 2,
        // info 3 and logout 4. The switch in onGroupClick relies on that order.
        mainList.add(menuNotif);

        List<NavigationDrawerItem> notifList = new ArrayList<>();
        notifList.add(new NavigationDrawerItem(0,getString(R.string.FMyProf_drawermenu_Visits),false,false));
        notifList.add(new NavigationDrawerItem(0,getString(R.string.FMyProf_drawermenu_Ratings),false,false));
        childList.put(menuNotif, notifList);

        NavigationDrawerItem menuSettings = new NavigationDrawerItem(R.drawable.ic_settings_black,getString(R.string.FMyProf_drawermenu_Settings),true,false);
        mainList.add(menuSettings);

        NavigationDrawerItem menuHelp = new NavigationDrawerItem(R.drawable.ic_help_outline_black_24dp,getString(R.string.FMyProf_drawermenu_help),true,false);
        mainList.add(menuHelp);

        NavigationDrawerItem menuInfo = new NavigationDrawerItem(R.drawable.ic_info_outline_black_24dp,getString(R.string.FMyProf_drawermenu_info),true,false);
        mainList.add(menuInfo);

        NavigationDrawerItem menuLogout= new NavigationDrawerItem(R.drawable.ic_logout_black,getString(R.string.FMyProf_drawermenu_Logout),true,false);
        mainList.add(menuLogout);

        drawerLayout=view.findViewById(R.id.layout_drawer_myprofile);
        navigationView=view.findViewById(R.id.navigation_bar_myprofile);

        //SHOW NOTIFICATION BADGE FOR PROFILE(IF ITS THE CASE)

        badge_notif_profile=view.findViewById(R.id.badge_notif_myprofile);
        // The local badge copies the visibility of the activity's bottom-navigation profile badge,
        // so unseen notifications stay marked when this screen opens.
        if(act.badge_profile.isVisible()) {
            badge_notif_profile.setVisibility(View.VISIBLE);
        }
        else   badge_notif_profile.setVisibility(View.INVISIBLE);


        expandableListView = view.findViewById(R.id.expandable_list);
        expandableListAdapter = new ExpandableListAdapter(getContext(), mainList, childList,act.user_id_logged);

        expandableListView.setAdapter(expandableListAdapter);

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // Positions follow the add order above; adding or reordering groups requires
                // matching changes here.
                switch(groupPosition) {

                    case 0:

                        // The first click only marks the group as open. The second click, which
                        // the list treats as a collapse, zeroes both counters, hides the badge and
                        // refreshes the rows.
                        if(flag_open==false){
                            flag_open=true;
                        }
                        else{  flag_open=false;

                            refDatabaseNotif.child(act.user_id_logged).child(act.getString(R.string.FirebaseDB_notif_visits)).setValue(0);
                            refDatabaseNotif.child(act.user_id_logged).child(act.getString(R.string.FirebaseDB_notif_ratings)).setValue(0);

                            badge_notif_profile.setVisibility(View.INVISIBLE);
                            expandableListAdapter.notifyDataSetChanged();}

                        // Set on every click of group 0, so a later drawer close or onPause also
                        // zeroes the counters.
                        flag_read=true;

                        break;

                    case 1:

                        // The level flags are cleared before navigating away so the activity knows
                        // it has left this top-level screen.
                        act.level_zero=false;
                        act.isReturnedToLevelZero=false;
                        // Replacing main_container and adding to the back stack lets Back return
                        // to this profile, which then rebuilds its view.
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        SettingFragment settingFragment = new SettingFragment();
                        transaction.setCustomAnimations(R.anim.fade_in,R.anim.fade_out);
                        transaction.replace(R.id.main_container, settingFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();

                        break;
                    case 2:
                        //help option opens the help page with the user's email

                        act.level_zero=false;
                        act.isReturnedToLevelZero=false;
                        FragmentTransaction transactionH = getActivity().getSupportFragmentManager().beginTransaction();

                        Bundle bundle = new Bundle();
                        // Email is filled only after the user record has loaded.
                        bundle.putString("USER_EMAIL", Email);

                        HelpFragment helpFragment = new HelpFragment();
                        helpFragment.setArguments(bundle);

                        transactionH.setCustomAnimations(R.anim.fade_in,R.anim.fade_out);
                        transactionH.replace(R.id.main_container, helpFragment);
                        transactionH.addToBackStack(null);
                        transactionH.commit();

                        break;
                    case 3:

                        act.level_zero=false;
                        act.isReturnedToLevelZero=false;
                        FragmentTransaction transactionI = getActivity().getSupportFragmentManager().beginTransaction();
                        InfoFragment infoFragment = new InfoFragment();
                        transactionI.setCustomAnimations(R.anim.fade_in,R.anim.fade_out);
                        transactionI.replace(R.id.main_container, infoFragment);
                        transactionI.addToBackStack(null);
                        transactionI.commit();

                        break;
                    case 4:

                        // user log out

                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(act.getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        // The stored USERID is blanked with a synchronous commit before the
                        // activity stack is finished below.
                        editor.putString("USERID", "");
                        editor.commit();

                        // The token under the user's notification node is blanked before signing
                        // out, while act.user_id_logged still names that user.
                        refDatabaseNotif.child(act.user_id_logged).child(act.getString(R.string.FirebaseDB_notif_token)).setValue("");

                        FirebaseAuth.getInstance().signOut();
                        Intent intent = new Intent(act, LoginPage.class);
                        startActivity(intent);
                        // finishAffinity closes every activity in this task, so Back from the
                        // login page cannot reopen signed-in screens.
                        ActivityCompat.finishAffinity(act);
                        act.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);

                        break;
                }

                // Returning false lets ExpandableListView run its default expand and collapse for
                // group 0; the other groups have no children, so nothing expands for them.
                return false;
            }
        });

        // Child clicks are not handled and fall through to the default behaviour.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                return false;
            }
        });

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener(){
            public void onDrawerClosed(View drawerView){
                // Counters are only zeroed if the notifications group was clicked since the last
                // unseen count arrived.
                if(flag_read) {
                    refDatabaseNotif.child(act.user_id_logged).child(act.getString(R.string.FirebaseDB_notif_visits)).setValue(0);
                    refDatabaseNotif.child(act.user_id_logged).child(act.getString(R.string.FirebaseDB_notif_ratings)).setValue(0);

                    badge_notif_profile.setVisibility(View.INVISIBLE);
                    expandableListAdapter.notifyDataSetChanged();

                    // The group is collapsed on close so the next opening starts collapsed, and
                    // flag_open is reset to stay in step with the list.
                    if(flag_open==true){
                        expandableListView.collapseGroup(0);
                        flag_open=false;
                    }

                }

            }
            public void onDrawerOpened(View drawerView){

            }
            public void onDrawerSlide(View drawerView, float slideOffset){
            }
            public void onDrawerStateChanged(int newState){
            }
        });

        childEventListener= new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                // The chat and token children are skipped, so only the other counters, such as
                // visits and ratings, reach the int read below.
                if(!dataSnapshot.getKey().equals(act.getString(R.string.FirebaseDB_notif_chat)) && !dataSnapshot.getKey().equals(act.getString(R.string.FirebaseDB_notif_token))) {

                    int nr = dataSnapshot.getValue(int.class);

                    // Only positive counts act here; a counter changed to 0 leaves the badge as it
                    // is.
                    if (nr > 0) {
                        // With the group collapsed, the badge is shown and flag_read is cleared,
                        // so a drawer close or onPause does not zero counts the user has not
                        // opened. With the group open, the rows are only refreshed.
                        if (flag_open == false) {

                            badge_notif_profile.setVisibility(View.VISIBLE);
                            expandableListAdapter.notifyDataSetChanged();
                            flag_read = false;
                        } else expandableListAdapter.notifyDataSetChanged();
                    }

                }

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        //FIND DATA(NAME,LOCATION,ETC) FROM DB

        Text_NameSurname= view.findViewById(R.id.txt_namesurname1);
        Text_City = view.findViewById(R.id.txt_geoposition1);
        Text_Email = view.findViewById(R.id.txt_email);
        Text_Phone = view.findViewById(R.id.txt_phone);
        Text_PersonalDescription = view.findViewById(R.id.txt_descr1);
        Text_Sex= view.findViewById(R.id.txt_malefemale);
        Text_Status= view.findViewById(R.id.txt_status_profile);
        view_list_jobs = view.findViewById(R.id.list_jobs_profile);

        imgProfile = view.findViewById(R.id.img_profile1);
        img_bar= view.findViewById(R.id.img_bar1);
        img_gender= view.findViewById(R.id.img_sex);
        progressBar= view.findViewById(R.id.progress_wheel_myprofile);

        //ADAPTER FOR LIST OF JOBS

        final ArrayList<JobList> arr_jobList = new ArrayList<>();
        // The adapter holds arr_jobList itself, and the rating callbacks below append to that same
        // list.
        final JobAdapter_profile adapter = new JobAdapter_profile(getContext(), arr_jobList, act.arr_subcat_id);
        view_list_jobs.setAdapter(adapter);
        // Item animations are off, so rows added one by one appear without animating.
        view_list_jobs.setItemAnimator(null);
        // Three columns, and the grid itself refuses vertical scrolling.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        view_list_jobs.setLayoutManager(gridLayoutManager);

        // A single read, not a live listener, so later edits to the record show only when this
        // view is created again.
        refDatabase.child(act.user_id_logged).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                //SET UP PROFILE PICTURE

                if(dataSnapshot.child(act.getString(R.string.FirebaseDB_user_pic)).getValue(String.class)!=null) {
                    Uri myuri = Uri.parse(dataSnapshot.child(act.getString(R.string.FirebaseDB_user_pic)).getValue(String.class));
                    Picasso.with(getContext()).load(myuri).into(imgProfile, new Callback() {
                        @Override
                        public void onSuccess() {
                            startPostponedEnterTransition();
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            startPostponedEnterTransition();
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
                else
                    {
                        startPostponedEnterTransition();
                        progressBar.setVisibility(View.GONE);
                    }

                //SECOND LINE-NAME AND SURNAME

                String fullName = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_name)).getValue(String.class) + " " + dataSnapshot.child(act.getString(R.string.FirebaseDB_user_surname)).getValue(String.class);
                Text_NameSurname.setText(fullName);

                //THIRD LINE-EMAIL

                Text_Email.setText(dataSnapshot.child(act.getString(R.string.FirebaseDB_user_email)).getValue(String.class));

                //FORTH LINE-PHONE

                Text_Phone.setText(dataSnapshot.child(act.getString(R.string.FirebaseDB_user_phone)).getValue(String.class));

                //FIFTH LINE-ABOUT

                Text_PersonalDescription.setText(dataSnapshot.child(act.getString(R.string.FirebaseDB_user_descr)).getValue(String.class) + " ");

                //SIXTH LINE-GENDER

                int gender =dataSnapshot.child(act.getString(R.string.FirebaseDB_user_gender)).getValue(int.class);

                Text_Sex.setText(act.getResources().getStringArray(R.array.genders)[gender]);

                switch (gender){
                    case 0:
                        img_gender.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_male));
                        break;

                    case 1:
                        img_gender.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_female));
                        break;

                    case 2:
                        img_gender.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_genders));
                        break;
                }

                //SEVENTH LINE

                String statusText;
                Boolean status = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_status)).getValue(Boolean.class);

                // String.valueOf on a missing Boolean gives "null", so an absent status shows as
                // private; only a stored true shows public.
                if(String.valueOf(status).equals("true"))statusText=act.getString(R.string.FMyProf_status_public);
                else  statusText=act.getString(R.string.FMyProf_status_private);

                Text_Status.setText(statusText);


                // The email is read back from the text view just filled, and id_Email is derived
                // from it before the rating reads below use it.
                Email = Text_Email.getText().toString();
                id_Email = Email.replace(".", ",");

                //LOCATION

                if(dataSnapshot.hasChild(act.getString(R.string.FirebaseDB_user_location))){

                    String city= dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_city)).child(act.myLanguage).getValue(String.class);
                    // An empty localized city falls back to the "default" child. The country is
                    // always read from "default".
                    if(city.length()==0) city= dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_city)).child("default").getValue(String.class);
                    String area= dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_area)).getValue(String.class);
                    String country= dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_country)).child("default").getValue(String.class);

                    // This gives two lines, for example "City, Area" followed by "Country".
                    String fullAddress = city+", "+ area+"\n"+country;
                    Text_City.setText(fullAddress);
                }

                // Each job child's key is the job description and its value is the price string.
                for (DataSnapshot snapshot : dataSnapshot.child(act.getString(R.string.FirebaseDB_user_jobs)).getChildren()) {

                    final  String  jobdescription=snapshot.getKey();
                    final  String price = snapshot.getValue(String.class);

                    //ACCESS RATINGS FROM TABLE RATING

                    refDatabaseRating.child(id_Email).child(jobdescription).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            Double rating = dataSnapshot.child(act.getString(R.string.FirebaseDB_rating_rating)).getValue(Double.class);
                            // The count is unboxed into an int, while the rating stays a Double
                            // that may be null.
                            int ratingNrs =dataSnapshot.child(act.getString(R.string.FirebaseDB_rating_nr)).getValue(int.class);

                            JobList job = new JobList(id_Email,jobdescription,price,rating,ratingNrs);
                            arr_jobList.add(job);
                            // The new item is always last, so only index size() - 1 is announced.
                            adapter.notifyItemInserted(arr_jobList.size()-1);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // The transition is also started on failure, so the screen does not stay waiting.
                startPostponedEnterTransition();
                progressBar.setVisibility(View.GONE);
            }
        });


        adapter.setOnItemClickListener(new JobAdapter_profile.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {

                act.level_zero=false;
                act.isReturnedToLevelZero=false;
                // position indexes arr_jobList, which is the list the adapter shows.
                String jobClicked =arr_jobList.get(position).getJobDescription();

                Bundle bundle = new Bundle();
                bundle.putString("USER_ID", act.user_id_logged);
                bundle.putString("JOB_DESCRIPTION", jobClicked);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                Fragment destFragment = new RatingFragment();
                destFragment.setArguments(bundle);
                // The image, bar and name are passed as shared elements under their transition
                // names so RatingFragment can animate them in.
                transaction.addSharedElement(imgProfile, imgProfile.getTransitionName());
                transaction.addSharedElement(img_bar, img_bar.getTransitionName());
                transaction.addSharedElement(Text_NameSurname, Text_NameSurname.getTransitionName());
                // Reordering is allowed, which fragment shared-element transitions require for
                // postponed destinations.
                transaction.setReorderingAllowed(true);
                transaction.replace(R.id.main_container, destFragment);
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });


        editbtn =view.findViewById(R.id.btn_edit);
        editbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                act.level_zero=false;
                act.isReturnedToLevelZero=false;
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                transaction.addToBackStack(null);
                transaction.addSharedElement(imgProfile, imgProfile.getTransitionName());
                transaction.addSharedElement(img_bar, img_bar.getTransitionName());
                transaction.setReorderingAllowed(true);
                // Only the image and bar are shared with the edit screen; the name is not.
                transaction.replace(R.id.main_container, new MyProfileEditFragment());
                transaction.commit();

            }
        });

        btn_options=view.findViewById(R.id.btn_options);
        btn_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The options drawer slides in from the end edge.
                drawerLayout.openDrawer(Gravity.END);

            }
        });

        return view;


    }

    /**
     * Runs after onCreateView, so childEventListener, refDatabaseNotif and the views used by
     * startTutorial already exist.
     */
    public void onStart(){
        super.onStart();

        //SET BOTTOM NAVIGATION ACTIVE ON PROFILE

        act.bottomNav.getMenu().findItem(R.id.nav_profile).setChecked(true);

        // onChildAdded does nothing, so the existing counters delivered on attach are ignored and
        // only later changes can show the badge.
        refDatabaseNotif.child(act.user_id_logged).addChildEventListener(childEventListener);

        //START TUTORIAL

        startTutorial();

    }

    /**
     * If the notifications were clicked, leaving the screen zeroes both counters even when the
     * drawer was never closed.
     */
    public void onPause(){

        super.onPause();

        if(flag_read){
            refDatabaseNotif.child(act.user_id_logged).child(act.getString(R.string.FirebaseDB_notif_visits)).setValue(0);
            refDatabaseNotif.child(act.user_id_logged).child(act.getString(R.string.FirebaseDB_notif_ratings)).setValue(0);}
    }

    public void onStop(){

        // Pairs with the listener added in onStart; it is removed before the fragment stops
        // so no callbacks touch its views afterwards.
        refDatabaseNotif.child(act.user_id_logged).removeEventListener(childEventListener);

        super.onStop();

    }
    /**
     * Builds a two-step tutorial over the edit and options buttons that runs only once per key,
     * then hides the activity's tutorial backdrop.
     */
    private void startTutorial(){

        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(act);
        sequence.setConfig(config);
        // The key "MyProfile" records that the sequence has run, so later visits take the hasFired
        // branch.
        sequence.singleUse("MyProfile");

        if(sequence.hasFired()){

            act.tutorial_background.setVisibility(View.GONE);

        } else{

            // Items are shown in the order they are added: the edit button first (position 0),
            // then the options button (position 1).
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(act)
                    .setTarget(editbtn)
                    .setDismissOnTouch(true)
                    .setDismissText(act.getResources().getString(R.string.Tutorial_dismiss))
                    .setDismissTextColor(act.getResources().getColor(R.color.color_theme_dark))
                    .setDismissStyle(Typeface.DEFAULT_BOLD)
                    .setTitleText(act.getResources().getString(R.string.Tutorial_edittitle))
                    .setTitleTextColor(act.getResources().getColor(R.color.color_theme))
                    .setContentText(act.getResources().getString(R.string.Tutorial_edit))
                    .setContentTextColor(Color.WHITE)
                    .setMaskColour(act.getResources().getColor(R.color.color_tutorial))
                    .withCircleShape()
                    .setShapePadding(50)
                    .build()
            );

            sequence.addSequenceItem(new MaterialShowcaseView.Builder(act)
                    .setTarget(btn_options)
                    .setDismissOnTouch(true)
                    .setDismissText(act.getResources().getString(R.string.Tutorial_dismiss))
                    .setDismissTextColor(act.getResources().getColor(R.color.color_theme_dark))
                    .setTitleText(act.getResources().getString(R.string.Tutorial_optionstitle))
                    .setTitleTextColor(act.getResources().getColor(R.color.color_theme))
                    .setContentText(act.getResources().getString(R.string.Tutorial_options))
                    .setContentTextColor(Color.WHITE)
                    .setDismissStyle(Typeface.DEFAULT_BOLD)
                    .setMaskColour(act.getResources().getColor(R.color.color_tutorial))
                    .withCircleShape()
                    .setShapePadding(50)
                    .build()
            );

            sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
                @Override
                public void onDismiss(MaterialShowcaseView itemView, int position) {
                    // Position 1 is the second and last item, so the backdrop is hidden only after
                    // the whole sequence has been dismissed.
                    if(position==1) {
                        act.tutorial_background.setVisibility(View.GONE);
                    }
                }
            });


            // Start the tutorial after a short delay
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    // The sequence starts 1000 ms after onStart, after views have been laid out,
                    // and the showcase delay set in config then applies between items.
                    sequence.start();
                }
            }, 1000);

        }

    }

}
