/*
 * Lets the signed-in user edit their profile: name, surname, phone, description, gender, picture
 * and location are loaded once from the Firebase user record and written back when the check
 * button is pressed. A new picture goes from camera or gallery through the cropper into resultUri,
 * and uploadFile sends it to Firebase Storage, stores its download URL, then pops this fragment
 * with the picture and top bar as shared elements. The location dialog searches cities with the
 * Algolia Places client, by typed text or near a GPS fix, and flag_correct_location records
 * whether the text in the box came from a clicked result. The enter transition is postponed in
 * onCreate and resumed once the first data load settles, and a one-time showcase tutorial is
 * started from onStart.
 */
package com.application.lpu;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionInflater;

import com.algolia.search.saas.AbstractQuery;
import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.places.PlacesClient;
import com.algolia.search.saas.places.PlacesQuery;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Needs a MainActivity host, since onCreateView casts getActivity() to it; the fragment reads and
 * writes that activity's user id, language, coordinates, tutorial background and bottom
 * navigation.
 */
public class MyProfileEditFragment extends Fragment {

    /**
     * Request codes for startActivityForResult. onActivityResult tells the camera and gallery
     * replies apart by them; the cropper's reply uses the library's own code.
     */
    private static final int TAKE_PICTURE = 1;
    private static final int GALLERY_PICK = 2;
    /**
     * Shared element, together with ImageProfile, in the transaction that pops this screen after a
     * save.
     */
    private ImageView Img_bar;

    //User
    private EditText EditText_Name;
    private EditText EditText_Surname;
    private TextView Text_Location;
    private LinearLayout view_Location;
    private TextView Text_Email;
    private EditText EditText_Phone;
    private EditText EditText_PersonalDescription;
    /**
     * Grid of three columns whose first row is the add-job entry, inserted before any rated job;
     * the tutorial points at the view in position 0.
     */
    private RecyclerView view_list_jobs;
    /**
     * Belongs to the location dialog and is rebuilt, with its list and adapter, each time the
     * dialog opens.
     */
    private RecyclerView view_list_places;
    private ImageButton btn_add_image;
    private LinearLayout view_Gender;
    private ImageView img_gender;
    private TextView txt_gender;

    //PhotoProfile
    public static final int CAMERA_PERM_CODE = 101;
    public static final int READ_EXT_PERM_CODE = 102;
    /**
     * Used when camera and storage are both missing, so onRequestPermissionsResult checks
     * grantResults[0] and grantResults[1] in the order they were asked.
     */
    public static final int DOUBLE_PERM_CODE = 103;
    private CircleImageView ImageProfile;
    /**
     * Where the camera app writes the full-size photo; set by takePicture before the capture
     * starts and read again when the capture returns, to scan it and hand it to the cropper.
     */
    private Uri photoURI;
    private ProgressBar progressBar;
    private ProgressBar progressBarBackground;

    //Firebase
    private FirebaseDatabase database;
    private DatabaseReference refDatabase;
    private DatabaseReference refDatabaseRating;
    private StorageReference refStorage;

    //All
    public MainActivity act;
    private ImageButton btn_check;
    /**
     * Cropped picture waiting to be uploaded; while it is null, saving skips the upload and closes
     * the screen at once.
     */
    private Uri resultUri;
    /**
     * The email with each '.' replaced by ',', since Firebase keys can't contain dots; it keys the
     * rating lookups and the node the check button writes to.
     */
    private String id_Email;
    private ArrayList<JobList> arr_jobList;
    private JobAdapter adapter;
    /**
     * Index 0, 1 or 2 into the genders string array, kept in step with the icon shown; saved as a
     * number.
     */
    private int gender_index;

    //PlacePicker
    private ArrayList<MyPlaces> arr_myplaces;
    private PlacesAdapter placesAdapter;
    private ProgressBar progressBarGps;
    private ImageButton btn_gps;
    private EditText txt_placepicker;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Created anew each time the location dialog opens; findPlace uses the latest one.
     */
    private PlacesClient places;
    /**
     * Last place clicked in the picker; the check button writes the location only when this is
     * non-null.
     */
    private MyPlaces myPlaceSelected;
    private String myCity;
    private String myCountry;
    /**
     * 0 means the picker text was typed and matches no result, 2 is set just before a clicked
     * result is copied into the box, and 1 means the box holds that copied result; only 1 lets the
     * dialog save.
     */
    private int flag_correct_location = 0;
    private String Email;
    /**
     * Shown until the first data load settles, whichever path it takes.
     */
    private ProgressBar progressBarLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shared-element transitions for the profile image, matched by transition name with the
        // screen this one opens from and returns to.
        setSharedElementReturnTransition(TransitionInflater.from(
                getContext()).inflateTransition(R.transition.img_shared_element_transition));
        setSharedElementEnterTransition(TransitionInflater.from(
                getContext()).inflateTransition(R.transition.img_shared_element_transition));

        setEnterTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.img_fade_in_transition));
        setReturnTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.img_fade_out_transition));

        // Holds the enter transition until startPostponedEnterTransition runs; every outcome of
        // the first data load calls it, and a path that didn't would leave the screen waiting.
        postponeEnterTransition();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_myprofile_edit, container, false);

        act = (MainActivity) getActivity();
        // Dims the screen behind the tutorial; startTutorial hides it when the tutorial has
        // already run, or when its last item is dismissed.
        act.tutorial_background.setVisibility(View.VISIBLE);

        //All variables in the fragment and layout
        btn_check = root.findViewById(R.id.btn_check);
        database = FirebaseDatabase.getInstance();
        refDatabase = database.getReference(getString(R.string.FirebaseDB_user));
        refDatabaseRating = database.getReference(getString(R.string.FirebaseDB_rating));
        // Folder in Firebase Storage where uploadFile puts the profile picture.
        refStorage = FirebaseStorage.getInstance().getReference(getString(R.string.FirebaseS_users_pic));

        Img_bar = root.findViewById(R.id.img_bar2);
        EditText_Name = root.findViewById(R.id.txt_name);
        EditText_Surname = root.findViewById(R.id.txt_surname);
        Text_Location = root.findViewById(R.id.txt_location);
        view_Location = root.findViewById(R.id.layout_geoposition);
        Text_Email = root.findViewById(R.id.txt_email2);
        EditText_Phone = root.findViewById(R.id.txt_phone2);
        EditText_PersonalDescription = root.findViewById(R.id.txt_descr2);
        view_list_jobs = root.findViewById(R.id.list_jobs);
        btn_add_image = root.findViewById(R.id.btn_load_img);
        view_Gender = root.findViewById(R.id.layout_gender);
        img_gender = root.findViewById(R.id.img_gender);
        txt_gender = root.findViewById(R.id.txt_gender);

        ImageProfile = root.findViewById(R.id.img_profile2);
        progressBar = root.findViewById(R.id.progress_wheel);
        progressBarBackground = root.findViewById(R.id.progress_wheel_background);
        progressBarLoading = root.findViewById(R.id.progress_wheel_edit_loading);
        // The upload bars stay hidden until the first progress event of an upload.
        progressBar.setVisibility(View.INVISIBLE);
        progressBarBackground.setVisibility(View.INVISIBLE);

        //JobList
        arr_jobList = new ArrayList<>();
        // One list backs the adapter, so rows added later to arr_jobList only need a
        // notifyItemInserted to appear.
        adapter = new JobAdapter(getContext(), arr_jobList, act.arr_subcat_id);
        view_list_jobs.setAdapter(adapter);
        view_list_jobs.setLayoutManager(new GridLayoutManager(getContext(),  3));

        // Any touch on the scroll view closes the keyboard; returning false leaves the event
        // unconsumed so the view still scrolls.
        root.findViewById(R.id.scrollView2).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                act.closeKeyBoard();
                return false;
            }
        });

        //Load the user's data once
        refDatabase.child(act.user_id_logged).addListenerForSingleValueEvent(new ValueEventListener() {
            // Runs once with the whole user record read from the user_id_logged node; it fills the
            // fields, then starts one rating lookup per job.
            @Override
            public void onDataChange( DataSnapshot dataSnapshot) {
                //Set picture
                if (dataSnapshot.child(act.getString(R.string.FirebaseDB_user_pic)).getValue(String.class) != null) {
                    Uri myuri = Uri.parse(dataSnapshot.child(act.getString(R.string.FirebaseDB_user_pic)).getValue(String.class));
                    // fit() sizes the image to the circular view; both callbacks hide the loader
                    // and resume the transition, so a broken URL still lets the screen appear.
                    Picasso.with(getContext()).load(myuri).fit().centerCrop().into(ImageProfile, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBarLoading.setVisibility(View.GONE);
                            startPostponedEnterTransition();
                        }

                        @Override
                        public void onError() {
                            // No picture to show: the screen is shown all the same
                            progressBarLoading.setVisibility(View.GONE);
                            startPostponedEnterTransition();
                        }
                    });
                }else{
                    // No picture stored: nothing to wait for, so the screen is shown at once.
                    progressBarLoading.setVisibility(View.GONE);
                    startPostponedEnterTransition();
                }

                //set text user
                EditText_Name.setText(dataSnapshot.child(act.getString(R.string.FirebaseDB_user_name)).getValue(String.class));
                EditText_Surname.setText(dataSnapshot.child(act.getString(R.string.FirebaseDB_user_surname)).getValue(String.class));
                Text_Email.setText(dataSnapshot.child(act.getString(R.string.FirebaseDB_user_email)).getValue(String.class));
                EditText_Phone.setText(dataSnapshot.child(act.getString(R.string.FirebaseDB_user_phone)).getValue(String.class));
                EditText_PersonalDescription.setText(dataSnapshot.child(act.getString(R.string.FirebaseDB_user_descr)).getValue(String.class));
                // The email comes only from the stored record and is shown read-only; the check
                // button writes it back unchanged.
                Email = Text_Email.getText().toString();
                id_Email = Email.replace(".", ",");

                //Set location
                if(dataSnapshot.hasChild(act.getString(R.string.FirebaseDB_user_location))) {
                    // City names are stored per language; when the entry for the user's language
                    // is an empty string, the "default" entry is shown instead.
                    String localCity = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_city)).child(act.myLanguage).getValue(String.class);
                    String city;
                    if (localCity.length() == 0) {
                        city = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_city)).child("default").getValue(String.class);
                    } else {
                        city = localCity;
                    }
                    String area = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_area)).getValue(String.class);
                    String country = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_country)).child("default").getValue(String.class);
                    // Shown as "city, area - country", the same shape the picker puts into its
                    // text box.
                    Text_Location.setText(city + ", " + area + " - " + country);
                }

                //set gender
                gender_index = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_gender)).getValue(int.class);
                // The same index picks the icon here and the label below from the genders array,
                // so the array order must match 0 male, 1 female, 2 the combined icon.
                switch (gender_index) {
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
                txt_gender.setText(act.getResources().getStringArray(R.array.genders)[gender_index]);

                //set jobs
                JobList addJobRow = new JobList(act.user_id_logged, act.getString(R.string.AdJob_addjob), "", 0.0, 0);
                // Placeholder row for adding a job, with no subcategory, rating 0.0 and count 0;
                // it goes first so it keeps position 0.
                arr_jobList.add(addJobRow);
                adapter.notifyItemInserted(arr_jobList.size() - 1);
                // Each child of the jobs node has the job description as key and its subcategory
                // as value.
                for (DataSnapshot ds : dataSnapshot.child(act.getString(R.string.FirebaseDB_user_jobs)).getChildren()) {
                    final String myjobdescription = ds.getKey();
                    final String mySubCategory = ds.getValue(String.class);
                    // Ratings are stored under the comma-form email and the job description; each
                    // reply appends its row when it arrives, so rows follow reply order rather
                    // than the order of the jobs node.
                    refDatabaseRating.child(id_Email).child(myjobdescription).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange( DataSnapshot dataSnapshot) {
                            Double rating = dataSnapshot.child(act.getString(R.string.FirebaseDB_rating_rating)).getValue(Double.class);
                            // Average and number of ratings for this job, passed with it into the
                            // row.
                            int nr = dataSnapshot.child(act.getString(R.string.FirebaseDB_rating_nr)).getValue(int.class);
                            JobList myjob = new JobList(id_Email, myjobdescription, mySubCategory, rating, nr);
                            arr_jobList.add(myjob);
                            adapter.notifyItemInserted(arr_jobList.size() - 1);
                        }
                        @Override
                        public void onCancelled( DatabaseError databaseError) {
                        }
                    });
                }
            }

            @Override
            public void onCancelled( DatabaseError databaseError) {
                // A failed read still hides the loader and resumes the transition, leaving the
                // fields empty.
                progressBarLoading.setVisibility(View.GONE);
                startPostponedEnterTransition();
            }
        });

        //--------------------- OnClickListener-----------------------------
        view_Gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap moves the index one step around 0, 1, 2 and back to 0, setting the
                // icon, then the label from the same index.
                switch (gender_index){
                    case 0:
                        img_gender.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_female));
                        gender_index = 1;
                        break;
                    case 1:
                        img_gender.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_genders));
                        gender_index = 2;
                        break;
                    case 2:
                        img_gender.setImageDrawable(act.getResources().getDrawable(R.drawable.ic_male));
                        gender_index = 0;
                        break;
                }
                txt_gender.setText(act.getResources().getStringArray(R.array.genders)[gender_index]);
            }
        });
        btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
            String myName = EditText_Name.getText().toString();
            String mySurname = EditText_Surname.getText().toString();
            String myPhone = EditText_Phone.getText().toString();
            String myPersonalDescription = EditText_PersonalDescription.getText().toString();
            // Only name and surname are required, and text made of spaces counts as empty; phone
            // and description may be blank.
            boolean emptyName = myName.trim().length() == 0;
            boolean emptySurname = mySurname.trim().length() == 0;
            if (emptyName | emptySurname) {
                Toast.makeText(getContext(), R.string.FMyProfEdit_warning3, Toast.LENGTH_LONG).show();
            } else {
                // Each field is a separate write under the id_Email node, so the writes don't form
                // a single update.
                refDatabase.child(id_Email).child(act.getString(R.string.FirebaseDB_user_name)).setValue(myName);
                refDatabase.child(id_Email).child(act.getString(R.string.FirebaseDB_user_surname)).setValue(mySurname);
                refDatabase.child(id_Email).child(act.getString(R.string.FirebaseDB_user_email)).setValue(Email);
                refDatabase.child(id_Email).child(act.getString(R.string.FirebaseDB_user_phone)).setValue(myPhone);
                refDatabase.child(id_Email).child(act.getString(R.string.FirebaseDB_user_descr)).setValue(myPersonalDescription);
                refDatabase.child(id_Email).child(act.getString(R.string.FirebaseDB_user_gender)).setValue(gender_index);
                // Lowercased "name surname" kept as its own field; for "Foo" and "Bar" it stores
                // "foo bar".
                refDatabase.child(id_Email).child(getString(R.string.FirebaseDB_user_reskey)).setValue(myName.toLowerCase() + " " + mySurname.toLowerCase());
                // Writing the location is skipped unless a result was clicked in the picker while
                // this view was open.
                if (myPlaceSelected != null) {
                    JSONObject myjCity = myPlaceSelected.getCity();
                    JSONObject myjCountry = myPlaceSelected.getCountry();
                    String myArea = myPlaceSelected.getArea();
                    Double myLat = myPlaceSelected.getLat();
                    Double myLng = myPlaceSelected.getLng();
                    updateLocation(myjCity, myjCountry, myArea, myLat, myLng);
                }
                // Runs last because it ends by closing the screen, either at once or after a
                // picture upload.
                uploadFile();
            }
            }
        });
        btn_add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                selectImage(getContext());
            }
        });
        view_Location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // The dialog's view is inflated again on each open, so its list, adapter and listeners
            // start empty.
            View locationView = inflater.inflate(R.layout.layout_placepicker, null);
            view_list_places = locationView.findViewById(R.id.list_places);
            txt_placepicker = locationView.findViewById(R.id.txt_place_picker);
            btn_gps = locationView.findViewById(R.id.btn_gps);
            progressBarGps = locationView.findViewById(R.id.progress_bar_gps);
            progressBarGps.setVisibility(View.GONE);
            btn_gps.setVisibility(View.VISIBLE);

            //ArrayList
            arr_myplaces = new ArrayList<>();
            placesAdapter = new PlacesAdapter(getContext(), arr_myplaces, act.myLanguage);
            view_list_places.setAdapter(placesAdapter);
            view_list_places.setLayoutManager(new LinearLayoutManager(getContext()));
            // App id, key and read host all come from string resources.
            places = new PlacesClient(getString(R.string.Algolia_app_id), getString(R.string.Algolia_apikey));
            places.setReadHosts(getString(R.string.Algolia_host));

            txt_placepicker.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged( CharSequence s, int start, int before, int count) {
                    // Every change empties the result list. The change caused by copying a clicked
                    // result arrives with the flag at 2 and only lowers it to 1, skipping a
                    // search; any other change resets it to 0 and searches when the text isn't
                    // blank.
                    arr_myplaces.clear();
                    placesAdapter.notifyDataSetChanged();
                    if (flag_correct_location == 2) {
                        flag_correct_location = 1;
                    } else {
                        flag_correct_location = 0;
                        if (s.toString().trim().length() > 0) {
                            findPlace(s.toString());
                        }
                    }
                }

                @Override
                public void afterTextChanged( Editable s) {

                }
            });

            placesAdapter.setOnItemClickListener(new PlacesAdapter.OnItemClickListener() {
                @Override
                public void OnItemClick(int position) {
                    // Set before setText below, because setText fires onTextChanged at once and
                    // that handler reads the flag.
                    flag_correct_location = 2;
                    myPlaceSelected = arr_myplaces.get(position);
                    JSONObject jCity = myPlaceSelected.getCity();
                    JSONObject jCountry = myPlaceSelected.getCountry();
                    String myArea = myPlaceSelected.getArea();

                    // The city is the first name in the array for the user's language, falling
                    // back to the "default" array; when both lookups fail the not-found text
                    // stays.
                    myCity = getString(R.string.FMyProfEdit_citynotfound);
                    try {
                        myCity = jCity.getJSONArray(act.myLanguage).getString(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        try {
                            myCity = jCity.getJSONArray("default").getString(0);
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                    // Country names are single strings per language, with the same fallback to
                    // "default" and then to the not-found text.
                    myCountry = getString(R.string.FMyProfEdit_citynotfound);
                    try {
                        myCountry = jCountry.getString(act.myLanguage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        try {
                            myCountry = jCountry.getString("default");
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                    // Fires onTextChanged, which turns the flag from 2 into 1 and runs no search.
                    txt_placepicker.setText(myCity + ", " + myArea + " - " + myCountry);

                    // The list is cleared again so the picked result doesn't stay listed under the
                    // box.
                    arr_myplaces.clear();
                    placesAdapter.notifyDataSetChanged();
                }
            });

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog)
                    .setView(locationView)
                    .setPositiveButton(R.string.General_save, null)
                    .setNegativeButton(R.string.General_cancel, null);

            // The buttons were built with null listeners and get their own after show(), so
            // tapping save with no valid place keeps the dialog open instead of closing it.
            final AlertDialog alert = alertBuilder.show();
            // Lets the dialog resize when the keyboard opens.
            alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            final Button btnSubmit = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a clicked result, not hand-typed text, is copied to the profile label;
                    // the database write waits for the check button.
                    if (flag_correct_location == 1) {
                        Text_Location.setText(myCity + ", " + myPlaceSelected.getArea() + " - " + myCountry);
                        alert.dismiss();
                    } else {
                        Toast.makeText(getContext(), R.string.FMyProfEdit_warning, Toast.LENGTH_LONG).show();
                    }
                }
            });

            final Button btnCancel = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.cancel();
                }
            });

            btn_gps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is built on every GPS tap. requestGpsPosition registers the
                    // current one.
                    locationManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
                    // On the first fix the listener stores the coordinates on the activity, stops
                    // updates, and searches with empty text so the list shows cities near that
                    // point.
                    locationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            act.myLatitude = location.getLatitude();
                            act.myLongitude = location.getLongitude();
                            locationManager.removeUpdates(locationListener);
                            findPlace("");
                            progressBarGps.setVisibility(View.GONE);
                            btn_gps.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                            Toast.makeText(getContext(), R.string.FMyProfEdit_warning2, Toast.LENGTH_LONG).show();
                        }
                    };
                    // Needs locationManager and locationListener set, as it passes them to
                    // requestLocationUpdates.
                    requestGpsPosition();

                }
            });
            }
        });

        return root;
    }

    /**
     * Offers camera, gallery or cancel. Each choice first checks its permissions; if any are
     * missing it only asks for them, and onRequestPermissionsResult starts the camera once they
     * are granted.
     */
    private void selectImage(Context context) {
        final CharSequence[] options = {getString(R.string.FMyProfEdit_takepic), getString(R.string.FMyProfEdit_gallery), getString(R.string.General_cancel)};
        View customTitle = LayoutInflater.from(context).inflate(R.layout.layout_photo_picker, null);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, R.style.CustomAlertDialog);
        builder.setCustomTitle(customTitle);

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Options are matched by their text, so each label must differ from the others.
                if (options[item].equals(getString(R.string.FMyProfEdit_takepic))) {
                    boolean readExt = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    boolean camera = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                    // The storage permission is asked whether or not the camera permission is
                    // granted.
                    if (!camera && !readExt) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, DOUBLE_PERM_CODE);
                    } else if (!camera) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERM_CODE);
                    } else if (!readExt) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERM_CODE);
                    } else {
                        takePicture();
                    }
                } else if (options[item].equals(getString(R.string.FMyProfEdit_gallery))) {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXT_PERM_CODE);
                    } else {
                        // The picked image returns with GALLERY_PICK and goes on to the cropper in
                        // onActivityResult.
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, GALLERY_PICK);
                    }
                } else if (options[item].equals(getString(R.string.General_cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled replies from any of the three activities are ignored, so a cancelled crop
        // leaves resultUri as it was.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
                // Tells the media scanner about the new photo so the device gallery lists it.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(photoURI);
                act.sendBroadcast(mediaScanIntent);
                // Both sources go to the same cropper: square ratio, oval shape, no guidelines;
                // its reply comes back to this fragment with the cropper's request code.
                CropImage.activity(photoURI)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setAutoZoomEnabled(true)
                        .setAspectRatio(1, 1)
                        .setCropShape(CropImageView.CropShape.OVAL)
                        .start(getContext(), this);
            }

            if (requestCode == GALLERY_PICK && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    CropImage.activity(data.getData())
                            .setGuidelines(CropImageView.Guidelines.OFF)
                            .setAutoZoomEnabled(true)
                            .setAspectRatio(1, 1)
                            .setCropShape(CropImageView.CropShape.OVAL)
                            .start(getContext(), this);
                }
            }

            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    // Only shows the crop; uploading waits for the check button.
                    resultUri = result.getUri();
                    Picasso.with(getContext()).load(resultUri).into(ImageProfile);
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                }
            }
        }
    }

    /**
     * With a new picture it uploads it, stores its download URL and closes the screen a second
     * later; without one it closes the screen straight away. Either path shows the saved message.
     */
    private void uploadFile() {
        if (resultUri != null) {
            // The file is named after the user id, so each upload replaces the previous picture.
            final StorageReference fileReference = refStorage.child(act.user_id_logged + ".jpg");
            fileReference.putFile(resultUri).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot snapshot) {
                    // Long arithmetic done before the division, so the percent is truncated: 1500
                    // of 4000 bytes gives 150000 / 4000 = 37.
                    double mProgress = snapshot.getBytesTransferred() * 100L / snapshot.getTotalByteCount();
                    progressBar.setVisibility(View.VISIBLE);
                    progressBarBackground.setVisibility(View.VISIBLE);
                    progressBar.setProgress((int) mProgress);
                }
            }).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                    // A failed upload is rethrown so the chained task fails too and getDownloadUrl
                    // isn't asked for.
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }
                    return fileReference.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(Task<Uri> task) {
                    // A failed upload is told by the failure listener below
                    if (!task.isSuccessful()) {
                        progressBar.setVisibility(View.INVISIBLE);
                        progressBarBackground.setVisibility(View.INVISIBLE);
                        return;
                    }
                    Uri downloadUri = task.getResult();
                    // The stored picture field is the public download URL, which the data load
                    // later passes to Picasso.
                    refDatabase.child(act.user_id_logged).child(act.getString(R.string.FirebaseDB_user_pic)).setValue(downloadUri.toString());
                    progressBar.setProgress(100);
                    progressBarBackground.setVisibility(View.GONE);
                    // The full bar stays visible for a second before the screen closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(0);

                            FragmentManager fm = act.getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            // Picture and top bar are shared elements of the transaction that pops
                            // this screen, so they animate back to the previous one.
                            ft.addSharedElement(ImageProfile, ImageProfile.getTransitionName());
                            ft.addSharedElement(Img_bar, Img_bar.getTransitionName());
                            ft.setReorderingAllowed(true);
                            fm.popBackStack();
                            ft.commit();
                            Toast.makeText(getContext(), getString(R.string.FMyProfEdit_changeok), Toast.LENGTH_LONG).show();
                        }
                    }, 1000);
                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure( Exception e) {
                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
        } else {
            // No new picture: same shared-element pop as after an upload, run at once, with the
            // keyboard closed first.
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.addSharedElement(ImageProfile, ImageProfile.getTransitionName());
            ft.addSharedElement(Img_bar, Img_bar.getTransitionName());
            ft.setReorderingAllowed(true);
            fm.popBackStack();
            act.closeKeyBoard();
            ft.commit();
            Toast.makeText(getContext(), getString(R.string.FMyProfEdit_changeok), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing when no camera app can handle the capture; otherwise it makes a file named
     * after the current local time in the yyyyMMdd_HHmmss pattern and starts the camera writing
     * into it.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(act.getPackageManager()) != null) {
            Long tsLong = System.currentTimeMillis();
            TimeZone tz = Calendar.getInstance().getTimeZone();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            sdf.setTimeZone(tz);
            String myDate = sdf.format(new Date(tsLong));
            // From Android 10 the photo becomes a MediaStore entry under DCIM/Camera, so it sits
            // in the shared gallery without a storage path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContext().getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, myDate + ".jpg");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
                photoURI = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                File photoFile = null;
                try {
                    // Older versions get a temp file in the app's own pictures folder; when it
                    // can't be made, no capture starts.
                    photoFile = File.createTempFile(myDate, ".jpg", act.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                } catch (IOException ex) {
                    return;
                }
                // FileProvider wraps the file in a content URI the camera app can write to; the
                // authority must match the provider declared for the app.
                photoURI = FileProvider.getUriForFile(getContext(), getString(R.string.FMyProfEdit_authority_photo), photoFile);
            }

            // With EXTRA_OUTPUT set, the camera writes the full photo to photoURI and the returned
            // intent isn't needed.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(intent, TAKE_PICTURE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERM_CODE:
                // The camera starts only when the first result is a grant; with no results nothing
                // happens.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                }
                break;
            case DOUBLE_PERM_CODE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                }
                break;
            // Request code 10 comes from requestGpsPosition. Once a location permission is
            // granted, calling it again starts the updates; a refusal asks no more.
            case 10:
                if (grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    requestGpsPosition();
                }
                break;

        }
    }

    /**
     * Writes city and country once for each language in the languages array, then area, latitude
     * and longitude, all under user_id_logged. Coordinates are copied to the activity so later
     * searches centre on them.
     */
    private void updateLocation(JSONObject jcity, JSONObject jcountry, String area, Double lat, Double lng) {
        String lan[] = getResources().getStringArray(R.array.languages);
        act.myLatitude = lat;
        act.myLongitude = lng;
        String city = "";
        String country = "";
        // city and country live outside the loop, so a language with no entry takes the value of
        // the one before it; with only a second language missing, it gets the first language's
        // city, and a first language missing gets an empty string.
        for (String l : lan) {
            try {
                city = jcity.getJSONArray(l).getString(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                country = jcountry.getString(l);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            refDatabase.child(act.user_id_logged).child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_city)).child(l).setValue(city);
            refDatabase.child(act.user_id_logged).child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_country)).child(l).setValue(country);
        }
        refDatabase.child(act.user_id_logged).child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_area)).setValue(area);
        refDatabase.child(act.user_id_logged).child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_lat)).setValue(lat);
        refDatabase.child(act.user_id_logged).child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_lng)).setValue(lng);
    }

    /**
     * With neither location permission granted it asks for them (Android 6 and up) and returns,
     * and the permission reply calls it again; with either one granted it swaps the GPS button for
     * the spinner and starts updates.
     */
    public void requestGpsPosition() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.INTERNET
                }, 10);
            }
            return;
        } else {
            btn_gps.setVisibility(View.GONE);
            progressBarGps.setVisibility(View.VISIBLE);
            // GPS updates at most once a second with no minimum distance; the listener removes
            // itself on the first fix.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
        }
    }

    /**
     * Searches cities only, five results per page. Blank text searches without a query; this is
     * the GPS case, listing cities near the stored point.
     */
    public void findPlace(String txt) {
        PlacesQuery query = new PlacesQuery();
        if (txt.trim().length() > 0) {
            query.setQuery(txt);
        }
        query.setType(PlacesQuery.Type.CITY);
        query.setHitsPerPage(5);
        // Both coordinates must be non-zero to be used; otherwise the search is centred on the
        // device's IP, so a latitude of exactly 0 falls back to IP.
        if (act.myLatitude != 0 && act.myLongitude != 0) {
            query.setAroundLatLng(new AbstractQuery.LatLng(act.myLatitude, act.myLongitude));
        } else {
            query.setAroundLatLngViaIP(true);
        }

        places.searchAsync(query, new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {
                // A failed search leaves the list as it was
                if (content == null) return;
                try {
                    // Reads nbHits and builds a place for each index below it from the hits array:
                    // names by language, coordinates from _geoloc, country names, and the last
                    // administrative entry as province.
                    int n = content.getInt("nbHits");
                    JSONObject jName, jCountry;
                    arr_myplaces.clear();
                    for (int i = 0; i < n; i++) {
                        jName = content.getJSONArray("hits").getJSONObject(i).getJSONObject("locale_names");
                        Double Lat = content.getJSONArray("hits").getJSONObject(i).getJSONObject("_geoloc").getDouble("lat");
                        Double Lng = content.getJSONArray("hits").getJSONObject(i).getJSONObject("_geoloc").getDouble("lng");
                        JSONArray jAdministrative = content.getJSONArray("hits").getJSONObject(i).getJSONArray("administrative");
                        String province = jAdministrative.getString(jAdministrative.length() - 1);
                        jCountry = content.getJSONArray("hits").getJSONObject(i).getJSONObject("country");
                        MyPlaces myplace = new MyPlaces(jName, province, jCountry, Lat, Lng);
                        arr_myplaces.add(myplace);
                        // The list was cleared before the loop, so the adapter shows only this
                        // search's results.
                        placesAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A fix still awaited when the screen goes is no longer wanted
        if (locationManager != null) locationManager.removeUpdates(locationListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the profile item in the bottom navigation as current, since this screen is part of
        // the profile.
        act.bottomNav.getMenu().findItem(R.id.nav_profile).setChecked(true);
        act.current_fragment_id = -1;
        startTutorial();
    }

    /**
     * Scales by screen density: 20 dp at density 2.0 gives 40 px.
     */
    public float dpTopx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Points in turn at location, phone, description, the add-job row and the check button; five
     * items, positions 0 to 4.
     */
    private void startTutorial() {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view
        final MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(act);
        sequence.setConfig(config);
        // singleUse stores under this key that the sequence ran, so it plays once per install.
        sequence.singleUse("MyProfileEdit");
        if (sequence.hasFired()) {
            act.tutorial_background.setVisibility(View.GONE);
        }else {
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(act)
                    .setTarget(Text_Location)
                    .setDismissOnTouch(true)
                    .setDismissText(act.getResources().getString(R.string.Tutorial_dismiss))
                    .setDismissTextColor(act.getResources().getColor(R.color.color_theme_dark))
                    .setDismissStyle(Typeface.DEFAULT_BOLD)
                    .setTitleText(act.getResources().getString(R.string.Tutorial_location_edit_title))
                    .setTitleTextColor(act.getResources().getColor(R.color.color_theme))
                    .setContentText(act.getResources().getString(R.string.Tutorial_location_edit))
                    .setContentTextColor(Color.WHITE)
                    .setMaskColour(act.getResources().getColor(R.color.color_tutorial))
                    .withRectangleShape(true)
                    .setShapePadding(20)
                    .build()
            );
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(act)
                    .setTarget(EditText_Phone)
                    .setDismissOnTouch(true)
                    .setDismissText(act.getResources().getString(R.string.Tutorial_dismiss))
                    .setDismissTextColor(act.getResources().getColor(R.color.color_theme_dark))
                    .setDismissStyle(Typeface.DEFAULT_BOLD)
                    .setTitleText(act.getResources().getString(R.string.Tutorial_phone_edit_title))
                    .setTitleTextColor(act.getResources().getColor(R.color.color_theme))
                    .setContentText(act.getResources().getString(R.string.Tutorial_phone_edit))
                    .setContentTextColor(Color.WHITE)
                    .setMaskColour(act.getResources().getColor(R.color.color_tutorial))
                    .withRectangleShape(true)
                    .setShapePadding(20)
                    .build()
            );
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(act)
                    .setTarget(EditText_PersonalDescription)
                    .setDismissOnTouch(true)
                    .setDismissText(act.getResources().getString(R.string.Tutorial_dismiss))
                    .setDismissTextColor(act.getResources().getColor(R.color.color_theme_dark))
                    .setDismissStyle(Typeface.DEFAULT_BOLD)
                    .setTitleText(act.getResources().getString(R.string.Tutorial_description_edit_title))
                    .setTitleTextColor(act.getResources().getColor(R.color.color_theme))
                    .setContentText(act.getResources().getString(R.string.Tutorial_description_edit))
                    .setContentTextColor(Color.WHITE)
                    .setMaskColour(act.getResources().getColor(R.color.color_tutorial))
                    .withRectangleShape(true)
                    .setShapePadding(20)
                    .build()
            );
            // Targets the view at position 0, the add-job row, which onDataChange inserts first.
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(act)
                    .setTarget(view_list_jobs.getLayoutManager().findViewByPosition(0))
                    .setDismissOnTouch(true)
                    .setDismissText(act.getResources().getString(R.string.Tutorial_dismiss))
                    .setDismissTextColor(act.getResources().getColor(R.color.color_theme_dark))
                    .setDismissStyle(Typeface.DEFAULT_BOLD)
                    .setTitleText(act.getResources().getString(R.string.Tutorial_jobadd_edit_title))
                    .setTitleTextColor(act.getResources().getColor(R.color.color_theme))
                    .setContentText(act.getResources().getString(R.string.Tutorial_jobadd_edit))
                    .setContentTextColor(Color.WHITE)
                    .setMaskColour(act.getResources().getColor(R.color.color_tutorial))
                    .withRectangleShape(false)
                    .setShapePadding(20)
                    .build()
            );
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(act)
                    .setTarget(btn_check)
                    .setDismissOnTouch(true)
                    .setDismissText(act.getResources().getString(R.string.Tutorial_dismiss))
                    .setDismissTextColor(act.getResources().getColor(R.color.color_theme_dark))
                    .setDismissStyle(Typeface.DEFAULT_BOLD)
                    .setTitleText(act.getResources().getString(R.string.Tutorial_check_edit_title))
                    .setTitleTextColor(act.getResources().getColor(R.color.color_theme))
                    .setContentText(act.getResources().getString(R.string.Tutorial_check_edit))
                    .setContentTextColor(Color.WHITE)
                    .setMaskColour(act.getResources().getColor(R.color.color_tutorial))
                    .withCircleShape()
                    .setShapePadding(50)
                    .build()
            );

            sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
                @Override
                public void onDismiss(MaterialShowcaseView itemView, int position) {
                    // Position 4 is the last of the five items; the dim background goes away only
                    // after it.
                    if(position==4) {
                        act.tutorial_background.setVisibility(View.GONE);
                    }
                }
            });
            // Started a second later, after the layout has settled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sequence.start();
                }
            }, 1000);
        }
    }
}
