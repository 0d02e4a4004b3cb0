/*
 * Shows another user's profile, picked by the "KEY" argument, and lets the logged-in user contact
 * or follow them. onCreateView reads that user's record, per-job ratings and notification counters
 * from Firebase Realtime Database, fills the views and a three-column job grid, and adds one to
 * the user's visit counters. The click handlers use fields that the profile read fills in:
 * phone_number, flag_favourites and user_id. They open mail, open the chat after clearing unread
 * counters, dial the number, or toggle follow entries on both users. The enter transition is held
 * until the profile image settles. onStart loads an interstitial ad and a one-time tutorial, and
 * onResume clears the bottom navigation selection.
 */
package com.application.lpu;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.borjabravo.readmoretextview.ReadMoreTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Relies on its host being MainActivity, whose fields (logged user id, language, bottom
 * navigation, tutorial overlay, subcategory ids) it reads and writes throughout.
 */
public class OpenProfileFragment extends Fragment {

    /**
     * Key under which the shown user's id is passed, both in the bundle to RatingFragment and as
     * the extra to MailActivity.
     */
    public static final String USER_ID = "USER_ID";
    public static final String KEY_USER="user_id";
    public static final String KEY_MYUSER = "my_user_id";

    /**
     * Host activity, cast once in onCreateView. The Firebase callbacks use it for string resources
     * and the logged user's id.
     */
    public MainActivity act;
    private FirebaseDatabase database;
    /**
     * Root references for the user, rating, chat-key and notification nodes, whose names come from
     * string resources. They are set in onCreateView before any listener is attached.
     */
    private DatabaseReference refDatabase;
    private DatabaseReference refDatabaseRating;
    private DatabaseReference refDatabaseChatKey;
    private DatabaseReference refDatabaseNotif;
    /**
     * Id of the profile being viewed, read from the "KEY" argument. Every database path and
     * outgoing bundle in this class is built from it.
     */
    private String user_id;
    /**
     * Stays null until the profile read returns. makeCall treats null or blank as "no number" and
     * shows a warning instead of dialling.
     */
    private String phone_number;
    private InterstitialAd interstitialAd;

    /**
     * Mirrors whether the logged user appears among the shown user's followers. The profile read
     * sets it, and the star button flips it after each write.
     */
    private boolean flag_favourites=false;
    /**
     * Set when the logged user's unread entry for this chat exists. It decides whether the chat
     * handler zeroes both sides' unread counters.
     */
    private boolean chatExist=false;

    /**
     * Scratch values for the chat and visit counter reads. They are written inside callbacks and
     * used right after within the same callback chain.
     */
    private int unread_counter,notification_counter,visits_counter;
    private TextView TextView_NameSurname;
    private TextView TextView_City;
    private ReadMoreTextView TextView_Description;
    private TextView TextView_Gender;
    private RecyclerView view_list_jobs;
    private ImageButton btn_favourites;
    private ImageView img_bar;
    private ImageView img_gender;
    private CircleImageView imgProfile;

    private ImageButton btnopenmail;
    private ImageButton btnopenchat;
    private ImageButton btnstartCall;
    /**
     * Request code matched in onRequestPermissionsResult to know the result belongs to the call
     * permission.
     */
    private static final int REQUEST_CALL = 1;
    private LinearLayout linearLayout;

    /**
     * Total visits read before being written back incremented.
     */
    private int tot_visits;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_openprofile, container, false);
        // Holds the shared-element enter transition. Every branch of the image load below calls
        // startPostponedEnterTransition, so the screen does not stay frozen whether the image
        // loads, fails or is absent.
        postponeEnterTransition();

        act=(MainActivity)getActivity();

        //tutorial
        act.tutorial_background.setVisibility(View.VISIBLE);

        // The caller must supply the profile id under "KEY"; every read below is keyed on it.
        user_id=getArguments().getString("KEY");


        TextView_NameSurname=view.findViewById(R.id.txt_namesurname);
        TextView_City=view.findViewById(R.id.txt_geoposition);
        TextView_Description=view.findViewById(R.id.txt_descr);
        TextView_Gender=view.findViewById(R.id.txt_malefemale);
        btn_favourites=view.findViewById(R.id.btn_select_favourite);
        view_list_jobs=view.findViewById(R.id.list_jobs_profile_open);
        imgProfile=view.findViewById(R.id.img_profile);
        img_bar=view.findViewById(R.id.img_bar);
        img_gender=view.findViewById(R.id.img_gender);
        linearLayout=view.findViewById(R.id.linear_layout_openprofile_buttons);

        // Shared by the adapter and the rating callbacks. It starts empty and gains one entry each
        // time a job's rating read returns.
        ArrayList<JobList> arr_jobList=new ArrayList<>();

        database=FirebaseDatabase.getInstance();

        refDatabase=database.getReference(getString(R.string.FirebaseDB_user));
        refDatabaseRating=database.getReference(getString(R.string.FirebaseDB_rating));
        refDatabaseChatKey=database.getReference(getString(R.string.FirebaseDB_chat_key));
        refDatabaseNotif=database.getReference(getString(R.string.FirebaseDB_notif));

        //init adapter profile
        final JobAdapter_profile adapter=new JobAdapter_profile(getContext(),arr_jobList,act.arr_subcat_id);
        // The adapter also receives the host's subcategory id list.
        view_list_jobs.setAdapter(adapter);
        // The grid shows three jobs per row.
        view_list_jobs.setLayoutManager(new GridLayoutManager(getContext(),3));

        //setVisits to user profile
        refDatabaseNotif.child(user_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Reads each counter once and writes back the value plus one. For example, visits
                // 4 and total visits 10 become 5 and 11.
                visits_counter=dataSnapshot.child(act.getString(R.string.FirebaseDB_notif_visits)).getValue(int.class);
                refDatabaseNotif.child(user_id).child(act.getString(R.string.FirebaseDB_notif_visits)).setValue(visits_counter+1);

                tot_visits=dataSnapshot.child(act.getString(R.string.FirebaseDB_notif_totvisits)).getValue(int.class);
                refDatabaseNotif.child(user_id).child(act.getString(R.string.FirebaseDB_notif_totvisits)).setValue(tot_visits+1);

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });


        //project data
        refDatabase.child(user_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                //init img
                if(dataSnapshot.child(act.getString(R.string.FirebaseDB_user_pic)).getValue(String.class)!=null) {
                    // The stored picture value is a string and is turned into a Uri for Picasso.
                    Uri mImageUri=Uri.parse(dataSnapshot.child(act.getString(R.string.FirebaseDB_user_pic)).getValue(String.class));

                    // noFade makes the image appear at once, so the shared element is complete
                    // when the held transition starts. Success and error both release the
                    // transition.
                    Picasso.with(getContext())
                            .load(mImageUri)
                            .noFade()
                            .into(imgProfile, new Callback() {
                        @Override
                        public void onSuccess() {
                            startPostponedEnterTransition();
                        }

                        @Override
                        public void onError() {
                            startPostponedEnterTransition();
                        }
                    });
                }else{
                    // With no picture stored, the transition is released right away and a
                    // placeholder drawable is shown.
                    startPostponedEnterTransition();
                    imgProfile.setImageResource(R.drawable.omino_sconosciuto);
                }


                //init name
                TextView_NameSurname.setText(dataSnapshot.child(act.getString(R.string.FirebaseDB_user_name)).getValue(String.class)
                        + " " + dataSnapshot.child(act.getString(R.string.FirebaseDB_user_surname)).getValue(String.class));

                //init description
                TextView_Description.setText(dataSnapshot.child(act.getString(R.string.FirebaseDB_user_descr)).getValue(String.class));

                //init phone number
                phone_number=dataSnapshot.child(act.getString(R.string.FirebaseDB_user_phone)).getValue(String.class);
                //init follower
                if(dataSnapshot.child(act.getString(R.string.FirebaseDB_user_followers)).hasChild(act.user_id_logged)){
                    // A filled star means already following; the border star below means not
                    // following.
                    flag_favourites=true;
                    btn_favourites.setImageResource(R.drawable.ic_star_black);
                }else{
                    flag_favourites=false;
                    btn_favourites.setImageResource(R.drawable.ic_star_black_border_fav);
                }

                //init location
                if(dataSnapshot.hasChild(act.getString(R.string.FirebaseDB_user_location))){
                    // Takes the city name from the child for the app's current language and falls
                    // back to the "default" child when that is missing or empty. Area is a plain
                    // string, and country is always read from "default".
                    String city=dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location))
                            .child(act.getString(R.string.FirebaseDB_user_location_city)).child(act.myLanguage).getValue(String.class);
                    if(city==null || city.length()==0){
                        city=dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location))
                                .child(act.getString(R.string.FirebaseDB_user_location_city)).child("default").getValue(String.class);
                    }
                    String area=dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location))
                            .child(act.getString(R.string.FirebaseDB_user_location_area)).getValue(String.class);
                    String country=dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location))
                            .child(act.getString(R.string.FirebaseDB_user_location_country)).child("default").getValue(String.class);
                    // Builds two lines. For a city "A", area "B" and country "C" the text is "A,
                    // B" followed by "C" on the next line.
                    TextView_City.setText(city +", "+ area +"\n"+ country);
                }

                //setGender
                int gender=dataSnapshot.child(act.getString(R.string.FirebaseDB_user_gender)).getValue(int.class);
                // The stored gender number indexes the genders string array directly.
                TextView_Gender.setText(act.getResources().getStringArray(R.array.genders)[gender]);
                // Only 0, 1 and 2 choose an icon; any other value leaves the gender icon as the
                // layout set it.
                switch (gender){
                    case 0:    img_gender.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_male));
                        break;
                    case 1:    img_gender.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_female));
                        break;
                    case 2:    img_gender.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_genders));
                        break;
                }

                //init job list
                for(DataSnapshot data:dataSnapshot.child(act.getString(R.string.FirebaseDB_user_jobs)).getChildren()){
                    // Each job child is keyed by its description and holds its price as a string.
                    final String jobdescription=data.getKey();
                    final String price=data.getValue(String.class);
                    // Starts one rating read per job. Grid order follows the order in which these
                    // callbacks run, not the order of the jobs in the profile.
                    refDatabaseRating.child(user_id).child(jobdescription).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Rating and rating count come from the rating node under this user
                            // and job description.
                            Double rating=dataSnapshot.child(act.getString(R.string.FirebaseDB_rating_rating)).getValue(Double.class);
                            Integer ratingcount=dataSnapshot.child(act.getString(R.string.FirebaseDB_rating_nr)).getValue(int.class);
                            JobList job=new JobList(user_id,jobdescription,price,rating,ratingcount);
                            arr_jobList.add(job);
                            // Redraws the whole grid after each job is appended.
                            adapter.notifyDataSetChanged();
                            // Re-registered on every rating callback. Each instance behaves the
                            // same because it looks up the clicked job in arr_jobList by position.
                            adapter.setOnItemClickListener(new JobAdapter_profile.OnItemClickListener() {
                                @Override
                                public void OnItemClick(int position) {
                                    // Reads the description from the list at the tapped position,
                                    // which matches the adapter's position because both use the
                                    // same list.
                                    String jobdescription=arr_jobList.get(position).getJobDescription();
                                    Bundle bundle= new Bundle();
                                    bundle.putString(USER_ID,user_id);
                                    bundle.putString("JOB_DESCRIPTION",jobdescription);
                                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    RatingFragment ratingFragment=new RatingFragment();
                                    ratingFragment.setArguments(bundle);
                                    //shared element transition
                                    transaction.addSharedElement(imgProfile, imgProfile.getTransitionName());
                                    // The profile image, name and bar are passed as shared
                                    // elements. RatingFragment's views need the same transition
                                    // names for them to animate across.
                                    transaction.addSharedElement(TextView_NameSurname,TextView_NameSurname.getTransitionName());
                                    transaction.addSharedElement(img_bar,img_bar.getTransitionName());

                                    // Reordering lets the fragment manager run shared-element
                                    // transitions, including postponed ones, between the replaced
                                    // fragments.
                                    transaction.setReorderingAllowed(true);
                                    transaction.replace(R.id.main_container, ratingFragment);
                                    // Back returns from the rating screen to this profile.
                                    transaction.addToBackStack(null);
                                    transaction.commit();
                                }
                            });
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {

                        }
                    });
                }

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

        //open mail activity
        btnopenmail=view.findViewById(R.id.btn_email);
        // Only the shown user's id is sent; MailActivity resolves everything else.
        btnopenmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MailActivity.class);
                intent.putExtra(USER_ID, user_id);
                startActivity(intent);
            }
        });


        //open chat fragment
        btnopenchat=view.findViewById(R.id.btn_chat);
        btnopenchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First reads the logged user's unread count for this conversation, then the
                // global chat notification count, so the second step can subtract the first.
                refDatabaseChatKey.child(act.user_id_logged).child(user_id).child(act.getString(R.string.FirebaseDB_chat_key_myunread)).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A missing entry means no chat record yet, so nothing is subtracted.
                        if(dataSnapshot.exists()){
                            chatExist=true;
                            unread_counter=dataSnapshot.getValue(int.class);
                        }else{
                            unread_counter=0;
                        }
                        //read chat notification counter from FirebaseDatabase
                        refDatabaseNotif.child(act.user_id_logged).child(act.getString(R.string.FirebaseDB_notif_chat)).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                //the user left this screen before the reads came back: the chat is not opened
                                if (!isAdded()) return;
                                // Removes this chat's unread messages from the global badge count.
                                // For example, 7 pending chat notifications with 3 from this chat
                                // leaves 4.
                                notification_counter=dataSnapshot.getValue(int.class);
                                notification_counter=notification_counter - unread_counter;

                                // Zeroes the logged user's own unread count and the other side's
                                // "yourunread" mirror of it.
                                if (chatExist){
                                    refDatabaseChatKey.child(act.user_id_logged).child(user_id).child(act.getString(R.string.FirebaseDB_chat_key_myunread)).setValue(0);
                                    refDatabaseChatKey.child(user_id).child(act.user_id_logged).child(act.getString(R.string.FirebaseDB_chat_key_yourunread)).setValue(0);
                                }
                                refDatabaseNotif.child(act.user_id_logged).child(act.getString(R.string.FirebaseDB_notif_chat)).setValue(notification_counter);

                                // Opened after the writes, so that the conversation's listener
                                // does not take the cleared counter for a new message.
                                Bundle bundle =new Bundle();
                                // ChatOpenFragment receives the other user's id under "KEY_CHAT".
                                bundle.putString("KEY_CHAT",user_id);
                                FragmentManager fragmentManager  = getActivity().getSupportFragmentManager();
                                ChatOpenFragment chatFragment = new ChatOpenFragment();
                                chatFragment.setArguments(bundle);
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                // Back from the chat returns to this profile.
                                transaction.addToBackStack(null);
                                transaction.replace(R.id.main_container,chatFragment);
                                transaction.commit();
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {

                            }
                        });
                    }
                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                });


            }
        });


        //open call
        btnstartCall=view.findViewById(R.id.btn_phone);
        btnstartCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All checks and the permission request happen in makeCall.
                makeCall();
            }
        });


        //follower
        btn_favourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follow is stored twice: in the logged user's favourites and in the shown user's
                // followers. Writing null deletes an entry and true adds it, and the star updates
                // without waiting for the writes.
                if(flag_favourites){
                    refDatabase.child(act.user_id_logged).child(act.getString(R.string.FirebaseDB_user_favor)).child(user_id).setValue(null);
                    refDatabase.child(user_id).child(act.getString(R.string.FirebaseDB_user_followers)).child(act.user_id_logged).setValue(null);
                    flag_favourites=false;
                    btn_favourites.setImageResource(R.drawable.ic_star_black_border_fav);

                }else{
                    refDatabase.child(act.user_id_logged).child(act.getString(R.string.FirebaseDB_user_favor)).child(user_id).setValue(true);
                    refDatabase.child(user_id).child(act.getString(R.string.FirebaseDB_user_followers)).child(act.user_id_logged).setValue(true);
                    flag_favourites=true;
                    btn_favourites.setImageResource(R.drawable.ic_star_black);
                }
            }
        });

        return view;
    }


    /**
     * Three outcomes. With no number stored, a warning is shown. Without CALL_PHONE, permission is
     * requested and the result comes back through onRequestPermissionsResult, which calls this
     * again. With permission, the dialer opens prefilled with "tel:" plus the number.
     */
    private void makeCall() {
        String number=phone_number;
        if(number!=null && number.trim().length()>0) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Uses the fragment's requestPermissions, so the answer is delivered to this
                // fragment's onRequestPermissionsResult rather than only the activity's.
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
            } else {
                String dial = "tel:" + number;
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(dial)));
            }
        }else{
            Toast.makeText(getActivity(),R.string.FOpenProf_warning,Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CALL) {
            // An empty result array, for example when the dialog was interrupted, counts as a
            // denial and shows the second warning.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                makeCall();
            } else {
                Toast.makeText(getContext(), R.string.FOpenProf_warning2, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // A new interstitial is built on each onStart. The listener shows it as soon as it
        // finishes loading, so returning to this screen can load and show another ad.
        interstitialAd=new InterstitialAd(act);
        interstitialAd.setAdUnitId(getString(R.string.AdMobInterstitial1));
        AdRequest adr=new AdRequest.Builder().build();
        interstitialAd.loadAd(adr);
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // isLoaded is checked again before show, inside the load callback.
                if(interstitialAd.isLoaded()){
                    interstitialAd.show();
                }
            }
        });
        //tutorial
        startTutorial();



    }


    @Override
    public void onResume(){
        super.onResume();

        //remove bottomnav highlight
        //remove checked bottomnav button
        act.bottomNav.getMenu().setGroupCheckable(0,true, false);
        // The group is made non-exclusive first because an exclusive checkable group keeps one
        // item checked. Only then can every item be unchecked.
        for (int i = 0; i < act.bottomNav.getMenu().size(); i++) {
            act.bottomNav.getMenu().getItem(i).setChecked(false);
        }
        // Exclusive checking is restored so later taps highlight a single item again.
        act.bottomNav.getMenu().setGroupCheckable(0,true, true);
        // -1 tells the host that no bottom-navigation screen is current while this profile is
        // shown.
        act.current_fragment_id=-1;
    }


    /**
     * Converts density-independent pixels to pixels using the device's display metrics. For
     * example, 10 dp at density 2.0 gives 20 px.
     */
    public float dpTopx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,context.getResources().getDisplayMetrics());
    }


    private void startTutorial(){

        ShowcaseConfig config = new ShowcaseConfig();
        // Waits 500 ms between one tutorial step and the next.
        config.setDelay(500);

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(act);
        sequence.setConfig(config);
        // The "OpenProfile" id makes the sequence single use, so after it has been shown once
        // hasFired reports true.
        sequence.singleUse("OpenProfile");

        // When the tutorial already ran, the overlay made visible in onCreateView is hidden at
        // once.
        if(sequence.hasFired()){
            act.tutorial_background.setVisibility(View.GONE);
        }else{

            // Three steps are shown in order: the follow star, the row of contact buttons, then
            // the job grid.
            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(act)
                            .setTarget(btn_favourites)
                            .setDismissOnTouch(true)
                            .setDismissText(act.getResources().getString(R.string.Tutorial_dismiss))
                            .setDismissTextColor(act.getResources().getColor(R.color.color_theme_dark))
                            .setDismissStyle(Typeface.DEFAULT_BOLD)
                            .setTitleText(act.getResources().getString(R.string.Tutorial_favouriteTitle))
                            .setTitleTextColor(act.getResources().getColor(R.color.color_theme))
                            .setContentText(act.getResources().getString(R.string.Tutorial_favourites))
                            .setContentTextColor(Color.WHITE)
                            .setMaskColour(act.getResources().getColor(R.color.color_tutorial))
                            .withCircleShape()
                            .setShapePadding(50)
                            .build());

            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(act)
                            .setTarget(linearLayout)
                            .setDismissOnTouch(true)
                            .setDismissText(act.getResources().getString(R.string.Tutorial_dismiss))
                            .setDismissTextColor(act.getResources().getColor(R.color.color_theme_dark))
                            .setTitleText(act.getResources().getString(R.string.Tutorial_contactTitle))
                            .setTitleTextColor(act.getResources().getColor(R.color.color_theme))
                            .setContentText(act.getResources().getString(R.string.Tutorial_contact))
                            .setContentTextColor(Color.WHITE)
                            .setDismissStyle(Typeface.DEFAULT_BOLD)
                            .setMaskColour(act.getResources().getColor(R.color.color_tutorial))
                            .withRectangleShape(true)
                            .build());

            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(act)
                            .setTarget(view_list_jobs)
                            .setDismissOnTouch(true)
                            .setDismissText(act.getResources().getString(R.string.Tutorial_dismiss))
                            .setDismissTextColor(act.getResources().getColor(R.color.color_theme_dark))
                            .setTitleText(act.getResources().getString(R.string.Tutorial_jobstitle))
                            .setTitleTextColor(act.getResources().getColor(R.color.color_theme))
                            .setContentText(act.getResources().getString(R.string.Tutorial_jobs))
                            .setContentTextColor(Color.WHITE)
                            .setDismissStyle(Typeface.DEFAULT_BOLD)
                            .setMaskColour(act.getResources().getColor(R.color.color_tutorial))
                            .withRectangleShape(false)
                            .build());


            // Position 2 is the third and last step, the job grid, so the overlay is removed only
            // once the whole tutorial has been dismissed.
            sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
                @Override
                public void onDismiss(MaterialShowcaseView itemView, int position) {
                    if(position==2){
                        act.tutorial_background.setVisibility(View.GONE);
                    }
                }
            });

            // Starts one second later, which gives the targeted views time to be laid out before
            // they are highlighted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sequence.start();
                }
            },1000);
        }



    }

}
