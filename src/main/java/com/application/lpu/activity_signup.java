/*
 * Runs the sign-up screen. It collects name, surname, sex, email, a password typed twice and a
 * city picked from an Algolia Places search shown in a dialog. Text watchers and the dialog set
 * integer flags that signupConfirmation reads before it creates the Firebase Auth account. After
 * the account exists, it sends a verification email and writes the profile, notification counters
 * and location under a key made from the email with dots replaced by commas, then opens LoginPage.
 * A place counts only after it is tapped in the list and then saved in the dialog.
 */
package com.application.lpu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.places.PlacesClient;
import com.algolia.search.saas.places.PlacesQuery;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class activity_signup extends AppCompatActivity {

    /**
     * 1 when the repeat field equals the password field, else 0; two empty fields also compare
     * equal and give 1.
     */
    public int flag_check_pass;
    /**
     * 1 when the email field holds any non-blank text; no format check happens here, so a
     * malformed address is only rejected later by Firebase.
     */
    public int flag_check_email;
    /**
     * Set by signupConfirmation to 1 only when every field check passes, gating the account
     * creation.
     */
    public int flag_complete_infos;
    /**
     * Three states: 0 means no usable place, 2 means the picker text was just set by tapping a
     * result, 1 means that text change has consumed the 2 and the place is valid; starts at 0 as
     * an int field.
     */
    private int flag_correct_location;

    private EditText EditText_name;
    private EditText EditText_surname;
    private RadioGroup RadioGroup_sex;
    private EditText EditText_email;
    private EditText EditText_pass;

    private EditText EditText_repass;

    private ImageView ImageView_cancel_password;
    private ImageView ImageView_cancel_email;
    private TextView TextView_error_message;
    private TextView TextView_error_message_2;
    private TextView TextView_location;

    //Gestione chiamate gps
    private ImageButton btn_gps;
    private ProgressBar progressBarGps;
    private TextView txt_placepicker;
    private RecyclerView view_list_places;
    /**
     * Last place tapped in the results list; the Save button and signupConfirmation read it.
     */
    private MyPlaces myPlaceSelected;
    private PlacesClient places;
    private PlacesAdapter placesAdapter;
    /**
     * Backing list of placesAdapter, emptied on every keystroke in the picker and refilled by the
     * findPlace callback.
     */
    private ArrayList<MyPlaces> arr_myplaces;
    //variabili per aggiornare la lingua
    private String myLanguage;
    /**
     * Localized city and country names of the tapped place, used both for the picker text and for
     * the location label.
     */
    private String myCity;
    private String myCountry;

    private ImageView ImageView_check_email;
    private ImageView ImageView_check_password;
    private FirebaseAuth mAuth;
    private FirebaseDatabase database;
    private DatabaseReference refDatabase;
    private DatabaseReference refDatabaseNotif;

    /**
     * Written as the new user's status value at sign-up.
     */
    private boolean status= true;

    private CountDownTimer cntr;
    private int waitingTime = 500;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // Flags start cleared so signupConfirmation rejects until the watchers and the location
        // dialog set them.
        flag_check_pass=0;
        flag_check_email=0;
        flag_complete_infos=0;

        EditText_pass = findViewById(R.id.txt_password_signup);
        EditText_repass = findViewById(R.id.txt_repassword_signup);
        EditText_email = findViewById(R.id.txt_email_signup);
        ImageView_check_password = findViewById(R.id.img_check_password_signup);
        ImageView_cancel_password = findViewById(R.id.img_cancel_password_signup);
        ImageView_check_email = findViewById(R.id.img_check_email_signup);
        ImageView_cancel_email = findViewById(R.id.img_cancel_email_signup);
        TextView_error_message = findViewById(R.id.txt_signup_error);
        TextView_error_message_2 = findViewById(R.id.txt_signup_error_2);
        TextView_location = findViewById(R.id.txt_location_signup);
        view_list_places = findViewById(R.id.list_places);

        // refDatabase and refDatabaseNotif point at the user and notification roots, whose names
        // come from string resources.
        mAuth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
        refDatabase = database.getReference(getString(R.string.FirebaseDB_user));
        refDatabaseNotif = database.getReference(getString(R.string.FirebaseDB_notif));

        myLanguage = Locale.getDefault().getLanguage();

        EditText_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence singleChar, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence singleChar, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable newText) {
                // Replacing dots with commas does not change the length, so only blankness decides
                // the flag; a blank field hides both email icons.
                String cmp = newText.toString().replace(".", ",");
                if(cmp.trim().length() == 0) { flag_check_email=0; ImageView_cancel_email.setVisibility(View.INVISIBLE); ImageView_check_email.setVisibility(View.INVISIBLE);}
                else{flag_check_email=1;}
            }
        });

        // Example: password "abc123" with repeat "abc12" shows the cancel icon and flag 0; typing
        // "3" shows the check icon and flag 1; clearing the repeat hides both icons.
        TextWatcher repeatWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence singleChar, int start, int before, int count) {
                // The repeat field is compared with the password on each change to either
                // field. A match shows the check icon and sets the flag.
                if(EditText_pass.getText().toString().equals(EditText_repass.getText().toString())){
                    ImageView_check_password.setVisibility(View.VISIBLE);
                    ImageView_cancel_password.setVisibility(View.INVISIBLE);
                    flag_check_pass=1;
                    // VALIDA LA PASSWORD
                }else{
                    // An empty repeat field hides both icons instead of showing the cancel icon,
                    // so the error mark appears only once something has been typed.
                    if(EditText_repass.getText().toString().isEmpty()){
                        ImageView_check_password.setVisibility(View.INVISIBLE);
                        ImageView_cancel_password.setVisibility(View.INVISIBLE);
                        flag_check_pass=0;
                    }else{
                        ImageView_check_password.setVisibility(View.INVISIBLE);
                        ImageView_cancel_password.setVisibility(View.VISIBLE);
                        flag_check_pass=0;
                    }
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable editable) {}
        };
        // The same watcher goes on both fields, so changing the password after the repeat was
        // accepted re-evaluates the match.
        EditText_repass.addTextChangedListener(repeatWatcher);
        EditText_pass.addTextChangedListener(repeatWatcher);

        // Each tap builds a fresh dialog view, result list, adapter and PlacesClient, so results
        // from an earlier opening are not carried over.
        TextView_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View viewPlaces = LayoutInflater.from(activity_signup.this).inflate(R.layout.layout_placepicker,null);
                view_list_places = viewPlaces.findViewById(R.id.list_places);
                txt_placepicker = viewPlaces.findViewById(R.id.txt_place_picker);
                btn_gps = viewPlaces.findViewById(R.id.btn_gps);
                progressBarGps = viewPlaces.findViewById(R.id.progress_bar_gps);
                // The GPS button and its progress bar are hidden; only text search is offered in
                // this dialog.
                progressBarGps.setVisibility(View.GONE);
                btn_gps.setVisibility(View.GONE);

                arr_myplaces = new ArrayList<>();
                placesAdapter = new PlacesAdapter(activity_signup.this,arr_myplaces,Locale.getDefault().getLanguage());
                view_list_places.setAdapter(placesAdapter);
                view_list_places.setLayoutManager(new LinearLayoutManager(activity_signup.this));
                // Client credentials and the read host come from string resources.
                places= new PlacesClient(getString(R.string.Algolia_app_id),getString(R.string.Algolia_apikey));
                places.setReadHosts(getString(R.string.Algolia_host));

                txt_placepicker.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // Old results are dropped on every change before deciding whether to
                        // search again.
                        arr_myplaces.clear();
                        placesAdapter.notifyDataSetChanged();
                        // 2 = testo impostato dalla selezione di un luogo, non avvio una nuova ricerca
                        if (flag_correct_location==2)
                            flag_correct_location=1;
                        else{
                            // Any edit by the user drops a confirmed place back to 0. Example:
                            // tapping a result sets 2, the setText that follows turns it into 1,
                            // and typing one more letter resets it to 0 and starts a new search.
                            flag_correct_location=0;
                            if(charSequence.toString().trim().length()>0)
                                findPlace(charSequence.toString());
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {}
                });

                placesAdapter.setOnItemClickListener(new PlacesAdapter.OnItemClickListener() {
                    @Override
                    public void OnItemClick(int position) {
                        //popolo l'editText con il luogo selezionato
                        flag_correct_location=2;
                        // The flag is set to 2 above before setText runs below, so the resulting
                        // text change marks the place valid instead of starting another search.
                        myPlaceSelected = arr_myplaces.get(position);

                        JSONObject cityTmp = myPlaceSelected.getCity();
                        JSONObject countryTmp = myPlaceSelected.getCountry();
                        String areaTmp = myPlaceSelected.getArea();

                        // City lookup falls back from the device language key to "default", taking
                        // the first element of that array; if both fail, the "not found" string
                        // stays. Country values are plain strings per key, not arrays.
                        myCity = getString(R.string.FMyProfEdit_citynotfound);
                        try {
                            myCity = cityTmp.getJSONArray( Locale.getDefault().getLanguage() ).getString(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            try {
                                myCity = cityTmp.getJSONArray( "default" ).getString(0);
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }

                        myCountry = getString(R.string.FMyProfEdit_citynotfound);
                        try {
                            myCountry = countryTmp.getString( Locale.getDefault().getLanguage() );
                        } catch (JSONException e) {
                            e.printStackTrace();
                            try {
                                myCountry = countryTmp.getString( "default" );
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }
                        // This setText fires the picker watcher, which turns flag 2 into 1.
                        txt_placepicker.setText(myCity+", "+areaTmp+" - "+myCountry);

                        // The list is emptied so no results remain under the chosen place's text.
                        arr_myplaces.clear();
                        placesAdapter.notifyDataSetChanged();

                    }
                });

                // The buttons get null listeners here and are wired after show(), because a
                // listener set on the button itself replaces the default handler that always
                // dismisses, letting Save keep the dialog open on invalid input.
                AlertDialog alert = new AlertDialog.Builder(activity_signup.this, R.style.CustomAlertDialog)  //popolazione alertdialog
                        //ADD LAYOUT
                        .setView(viewPlaces)
                        .setPositiveButton(R.string.General_save, null)  //imposto pulsanti positivo e negativo
                        .setNegativeButton(R.string.General_cancel, null)
                        .show();
                // Resize mode makes the dialog shrink above the soft keyboard so the results list
                // stays reachable while typing.
                alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only a tapped result that was not edited afterwards (flag 1) is
                        // accepted; typed text alone leaves flag 0 and shows the warning toast.
                        if (flag_correct_location==1) {
                            //conferma selezione
                            TextView_location.setText(myCity+", "+myPlaceSelected.getArea()+" - "+myCountry);
                            alert.dismiss();
                        }else{
                            Toast toast = Toast.makeText(activity_signup.this, R.string.FMyProfEdit_warning, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                });

                Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE); //pulsante annulla
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cancel() rather than dismiss() is used so the cancel listener below also
                        // runs for this button, as it does for the back key.
                        alert.cancel();
                    }
                });
                // If the picker is empty on cancel, a place saved during an earlier opening keeps
                // flag 1 and its label.
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A place picked here and not saved is not confirmed
                        if (txt_placepicker.getText().length() > 0) {
                            flag_correct_location=0;
                            TextView_location.setText(R.string.signup_location);
                        }
                    }
                });
            }
        });

    }

    /**
     * Writes the location under the user node nodo. For each code in R.array.languages it stores
     * the city and country names under that code. tmpCity and tmpCountry live outside the loop, so
     * a code missing from the JSON reuses the previous code's value, or "" for the first code.
     * Example: codes it and en with only an "it" city name store the Italian name under both
     * codes. Area, latitude and longitude are written once, after the loop.
     */
    private void updateLocation(JSONObject cityTmp, JSONObject countryTmp, String areaTmp, Double latTmp, Double lngTmp, String nodo) {
        String[] lang_code = this.getResources().getStringArray(R.array.languages);
        String tmpCity = "";
        String tmpCountry = "";
        for (int indexL = 0; indexL < lang_code.length; indexL++) {
            String tmpCode = lang_code[indexL];
            try {
                tmpCity = cityTmp.getJSONArray(tmpCode).getString(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                tmpCountry = countryTmp.getString(tmpCode);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            refDatabase.child(nodo).child(getString(R.string.FirebaseDB_user_location)).child(getString(R.string.FirebaseDB_user_location_city)).child(tmpCode).setValue(tmpCity);
            refDatabase.child(nodo).child(getString(R.string.FirebaseDB_user_location)).child(getString(R.string.FirebaseDB_user_location_country)).child(tmpCode).setValue(tmpCountry);
        }

        refDatabase.child(nodo).child(getString(R.string.FirebaseDB_user_location)).child(getString(R.string.FirebaseDB_user_location_area)).setValue(areaTmp);
        refDatabase.child(nodo).child(getString(R.string.FirebaseDB_user_location)).child(getString(R.string.FirebaseDB_user_location_lat)).setValue(latTmp);
        refDatabase.child(nodo).child(getString(R.string.FirebaseDB_user_location)).child(getString(R.string.FirebaseDB_user_location_lng)).setValue(lngTmp);
    }

    /**
     * Asks Algolia Places for up to five cities matching the text, ranked around the location
     * derived from the device IP. Results arrive asynchronously and replace arr_myplaces.
     */
    public void findPlace(String qString){
        PlacesQuery query = new PlacesQuery();
        if(qString.trim().length()>0)
            query.setQuery(qString);
        query.setType(PlacesQuery.Type.CITY);
        query.setHitsPerPage(5);
        query.setAroundLatLngViaIP(true);
        places.searchAsync(query, new CompletionHandler() {
            @Override
            public void requestCompleted(@Nullable JSONObject content, @Nullable AlgoliaException error) {

            // A null content (a failed request) leaves the list as it is; the error argument is
            // not read.
            if(content!= null){
                try {
                    int listHitSize = content.getInt("nbHits");
                    // Clearing first makes each response replace the results of earlier keystrokes
                    // instead of appending to them.
                    arr_myplaces.clear();
                    for(int indexPlace=0;indexPlace<listHitSize;indexPlace++){
                        JSONObject tmpLocale = content.getJSONArray("hits").getJSONObject(indexPlace).getJSONObject("locale_names");
                        Double latGps = content.getJSONArray("hits").getJSONObject(indexPlace).getJSONObject("_geoloc").getDouble("lat");
                        Double lngGps = content.getJSONArray("hits").getJSONObject(indexPlace).getJSONObject("_geoloc").getDouble("lng");
                        JSONArray tmp_admi = content.getJSONArray("hits").getJSONObject(indexPlace).getJSONArray("administrative");
                        // The area is the last entry of the hit's administrative array.
                        String tmpArea = tmp_admi.getString(tmp_admi.length()-1);
                        JSONObject tmpCountry = content.getJSONArray("hits").getJSONObject(indexPlace).getJSONObject("country");

                        // Each hit becomes a MyPlaces built from its localized names, area,
                        // country names and coordinates, and the adapter is refreshed after each
                        // addition.
                        MyPlaces tmpPlace = new MyPlaces(tmpLocale, tmpArea, tmpCountry,latGps,lngGps);
                        arr_myplaces.add(tmpPlace);
                        placesAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            }
        });

    }

    /**
     * Rebinds the form views, checks every field, and only on success starts the asynchronous
     * account creation.
     */
    public void signupConfirmation (View view){

        EditText_name = findViewById(R.id.txt_name_signup);     //dichiaro la variabile in corrispondenza con il layout XML
        EditText_surname = findViewById(R.id.txt_surname_signup);
        RadioGroup_sex = findViewById(R.id.btn_malefemale_signup);
        EditText_email = findViewById(R.id.txt_email_signup);
        EditText_pass = findViewById(R.id.txt_password_signup);

        // Rejects when name or surname is empty, no sex is chosen, email is blank, the passwords
        // do not match, or the place is not confirmed. Example: everything is filled but the
        // dialog was cancelled, so flag_correct_location is 0 and warning 2 appears.
        if (EditText_name.getText().length() == 0 || EditText_surname.getText().length() == 0 || RadioGroup_sex.getCheckedRadioButtonId()==-1 || flag_check_email==0 || flag_check_pass==0 || flag_correct_location!=1 ){
            //segnala all'utente che alcuni campi sono vuoti
            TextView_error_message_2.setText(R.string.ASignUp_warning2);
            flag_complete_infos=0;
        }else{
            flag_complete_infos=1;
        }
        //Verifico la validità di tutti i campi
        if (flag_complete_infos==1){
            // Firebase validates the email format and password length; the completion listener is
            // bound to this activity.
            mAuth.createUserWithEmailAndPassword(EditText_email.getText().toString(), EditText_pass.getText().toString()).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    // On success mAuth.getCurrentUser() returns the newly created account, which
                    // the verification email and the database writes below use.
                    if (task.isSuccessful()) {
                        // Sign in success, update UI with the signed-in user's information
                        final FirebaseUser user = mAuth.getCurrentUser();

                        //invio email di conferma

                        user.sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // The toast reports whether the verification email was sent; a
                                // failure here does not undo the sign-up.
                                String txtToast;
                                if (task.isSuccessful()) {
                                    txtToast= getString(R.string.ASignUp_email_sent, user.getEmail());
                                } else {
                                    txtToast= getString(R.string.ASignUp_email_sent_fail);
                                }
                                Toast.makeText(getBaseContext(), txtToast, Toast.LENGTH_SHORT).show();
                            }
                        });

                        //formatto la stringa che contiene l'email da usare come riferimento nel database
                        String cmpEmail = EditText_email.getText().toString().replace(".", ",");
                        //creo la variabile che contiene il dato del radio group
                        RadioButton radioButton = findViewById(RadioGroup_sex.getCheckedRadioButtonId());
                        //vado a scrivere in database
                        refDatabase.child(cmpEmail).child(getString(R.string.FirebaseDB_user_name)).setValue(EditText_name.getText().toString());
                        // All profile fields sit under the email key with commas in place of dots,
                        // matching the key shape the email watcher builds.
                        refDatabase.child(cmpEmail).child(getString(R.string.FirebaseDB_user_surname)).setValue(EditText_surname.getText().toString());
                        // Gender is stored as the position of the checked button inside the group,
                        // for example 0 for the first button.
                        refDatabase.child(cmpEmail).child(getString(R.string.FirebaseDB_user_gender)).setValue(RadioGroup_sex.indexOfChild(radioButton));
                        refDatabase.child(cmpEmail).child(getString(R.string.FirebaseDB_user_email)).setValue(EditText_email.getText().toString());
                        // Status, favor and followers start as true for every new user.
                        refDatabase.child(cmpEmail).child(getString(R.string.FirebaseDB_user_status)).setValue(status);
                        refDatabase.child(cmpEmail).child(getString(R.string.FirebaseDB_user_favor)).setValue(true);
                        refDatabase.child(cmpEmail).child(getString(R.string.FirebaseDB_user_followers)).setValue(true);
                        //scrivo la key per la ricerca
                        String tmp = EditText_name.getText().toString().toLowerCase()+" "+EditText_surname.getText().toString().toLowerCase();
                        // Search key is "name surname" in lower case, for example "Mario" and
                        // "Rossi" give "mario rossi".
                        refDatabase.child(cmpEmail).child(getString(R.string.FirebaseDB_user_reskey)).setValue(tmp);

                        //notifiche
                        refDatabaseNotif.child(cmpEmail).child(getString(R.string.FirebaseDB_notif_chat)).setValue(0);
                        // All notification counters start at zero under the same email key.
                        refDatabaseNotif.child(cmpEmail).child(getString(R.string.FirebaseDB_notif_visits)).setValue(0);
                        refDatabaseNotif.child(cmpEmail).child(getString(R.string.FirebaseDB_notif_ratings)).setValue(0);
                        refDatabaseNotif.child(cmpEmail).child(getString(R.string.FirebaseDB_notif_totvisits)).setValue(0);

                        //inserisco luogo
                        JSONObject cityTmp = myPlaceSelected.getCity();
                        // myPlaceSelected is set here, because flag 1 is reached only through a
                        // tap on a result.
                        JSONObject countryTmp = myPlaceSelected.getCountry();
                        String areaTmp = myPlaceSelected.getArea();
                        Double latTmp = myPlaceSelected.getLat();
                        Double lngTmp = myPlaceSelected.getLng();
                        // Location writes go to the same email key as the profile.
                        updateLocation(cityTmp,countryTmp,areaTmp,latTmp,lngTmp,cmpEmail);
                        //cambio activity
                        Intent pageSignup= new Intent(getBaseContext(), LoginPage.class) ;       //LANCIO L'ACTIVITY SUCCESSIVA
                        // LoginPage is started first; finishAffinity then closes this activity and
                        // the ones below it in the task, so back does not return to the sign-up
                        // form.
                        startActivity(pageSignup);
                        //chiudo questa activity e quelle sottostanti nello stack
                        ActivityCompat.finishAffinity(activity_signup.this);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        Toast toast = Toast.makeText(getBaseContext(), R.string.ASignUp_reg_completed, Toast.LENGTH_LONG);
                        // The completion toast is pinned near the top, 650 pixels down.
                        toast.setGravity(Gravity.TOP, 0, 650);
                        toast.show();
                    } else {
                        //registrazione fallita
                        ImageView_cancel_email.setVisibility(View.VISIBLE);
                        // Any failure marks the email field with the cancel icon, even when the
                        // cause is the password.
                        ImageView_check_email.setVisibility(View.INVISIBLE);
                        //capisco per quale motivo l'autenticazione è fallita
                        if (task.getException().getMessage().equals ("The email address is already in use by another account.")){
                            // Exact English exception messages are matched to localized warnings
                            // for an address in use, a malformed address and a short password; any
                            // other message shows the generic failure text.
                            TextView_error_message.setText(R.string.ASignUp_warning);
                        }else if (task.getException().getMessage().equals ("The email address is badly formatted.")){
                            TextView_error_message.setText(R.string.ASignUp_warning3);
                        }else if (task.getException().getMessage().equals ("The given password is invalid. [ Password should be at least 6 characters ]")){
                            TextView_error_message.setText(R.string.ASignUp_warning4);
                        }else {
                            TextView_error_message.setText(R.string.ASignUp_aut_failed);
                        }
                        // The error label is made visible only here, after its text is chosen.
                        TextView_error_message.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
