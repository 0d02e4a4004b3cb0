/*
 * Builds the settings screen: it reads the logged-in user's record once from the realtime database
 * to set the privacy switch, and wires controls that write straight through to that record or to
 * the activity's shared preferences. The host MainActivity is shared state, since its filter
 * index, maximum distance, unit label and unit factor set up the controls and are updated by their
 * listeners before being saved under FILTER, MAXDIST, UNIT and UNIT_FACTOR. The radio groups and
 * seek bar get their starting values before their listeners are attached, but the privacy switch
 * gets its value later, after its listener exists. Other controls send a password reset email,
 * open the system settings, and delete the account through a callable cloud function, then remove
 * the profile photo, sign out and restart at the login page.
 */
package com.application.lpu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.HashMap;
import java.util.Map;

public class SettingFragment extends Fragment {

    private FirebaseDatabase database;
    /**
     * Set in onCreateView and used by every listener and by onStart, so the fragment must be
     * hosted by a MainActivity.
     */
    public MainActivity act;
    private RadioGroup radio_filters, radio_unit;
    private RadioButton btn_unit;
    private SeekBar seekBar;
    private TextView txt_seekbar, txt_password, txt_language;
    private Switch switch_privacy;
    /**
     * Boxed value read from the user's status child. It is only filled in once the database read
     * returns.
     */
    private Boolean status;
    private Button btn_delete_account;
    /**
     * True once the loaded user record has a latitude under its location child. Turning the
     * privacy switch on is refused while it is false.
     */
    private boolean hasLocation;

    /**
     * Each reference points at a top-level node whose name comes from a string resource. The user
     * node is keyed by the logged-in user id.
     */
    private DatabaseReference refDatabaseUser;
    private DatabaseReference refDatabaseRating;
    private DatabaseReference refDatabaseChat;
    private DatabaseReference refDatabaseChatKey;
    private DatabaseReference refDatabaseNotif;
    private DatabaseReference refDatabaseQueries;
    private FirebaseFunctions mFunctions;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // The fragment marks itself as the profile entry of the host's navigation, the same item
        // onStart checks in the bottom bar.
        act = (MainActivity) getActivity();
        act.current_fragment_id = R.id.nav_profile;

        database = FirebaseDatabase.getInstance();
        refDatabaseUser = database.getReference(getString(R.string.FirebaseDB_user));
        refDatabaseRating = database.getReference(getString(R.string.FirebaseDB_rating));
        refDatabaseChat = database.getReference(getString(R.string.FirebaseDB_chat));
        refDatabaseChatKey = database.getReference(getString(R.string.FirebaseDB_chat_key));
        refDatabaseNotif = database.getReference(getString(R.string.FirebaseDB_notif));
        refDatabaseQueries = database.getReference(getString(R.string.FirebaseDB_query));
        mFunctions = FirebaseFunctions.getInstance();

        switch_privacy = rootView.findViewById(R.id.swich_privacy);
        // Stays false until the read below returns, so switching privacy on before the data
        // arrives shows the warning.
        hasLocation = false;
        // A one-time read, not a live listener, so later changes to the record made elsewhere are
        // not shown on this screen.
        refDatabaseUser.child(act.user_id_logged).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A location counts only if its latitude child exists. A location node without
                // latitude leaves hasLocation false.
                if (snapshot.child(act.getString(R.string.FirebaseDB_user_location)).hasChild(act.getString(R.string.FirebaseDB_user_location_lat))) {
                    hasLocation = true;
                } else {
                    hasLocation = false;
                }

                status = snapshot.child(act.getString(R.string.FirebaseDB_user_status)).getValue(Boolean.class);
                // This callback runs after onCreateView has attached the change listener below. So
                // if the switch changes state here, that listener fires: it writes the value back,
                // or, for true without a location, warns and unchecks.
                switch_privacy.setChecked(status);
            }

            // A failed read is ignored. The switch keeps its layout state and hasLocation stays
            // false.
            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
        switch_privacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Enabling needs a stored location. Disabling is always accepted and written.
                if (b && !hasLocation) {
                    Toast.makeText(getContext(), R.string.FSettings_warning, Toast.LENGTH_LONG).show();
                    // Unchecking fires this listener again with false, which takes the else branch
                    // and writes false to the user's status.
                    switch_privacy.setChecked(false);
                } else {
                    refDatabaseUser.child(act.user_id_logged).child(act.getString(R.string.FirebaseDB_user_status)).setValue(b);
                }
            }
        });


        txt_password = rootView.findViewById(R.id.txt_change_password);
        txt_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseAuth mAuth = FirebaseAuth.getInstance();
                // Assumes a signed-in user. The reset mail goes to that account's email, which is
                // also put into both toast messages.
                final FirebaseUser mUser = mAuth.getCurrentUser();

                mAuth.sendPasswordResetEmail(mUser.getEmail()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if (task.isSuccessful()) {
                            Toast.makeText(getContext(), act.getString(R.string.ALogin_warning2, mUser.getEmail()), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), act.getString(R.string.ALogin_warning3, mUser.getEmail()), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });


        txt_language = rootView.findViewById(R.id.txt_open_settings);
        txt_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the device's system Settings screen with request code 0.
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
            }
        });


        radio_filters = rootView.findViewById(R.id.radio_group_filters);
        seekBar = rootView.findViewById(R.id.seekBar);
        txt_seekbar = rootView.findViewById(R.id.txt_max_distance);

        // Check the radio button at the stored FILTER position
        RadioButton default_radio = (RadioButton) radio_filters.getChildAt(act.myFilter);
        // This runs before the listener is attached, so it does not write FILTER again.
        default_radio.setChecked(true);

        // Set the default progress of seekBar and initialize the txt_seekBar
        seekBar.setProgress(act.maxDefaultDistance);
        // The string is formatted with the distance as the first argument and the unit label as
        // the second.
        txt_seekbar.setText(act.getString(R.string.FSettings_seekbar, act.maxDefaultDistance, act.myUnit));

        // Add a listener to radio button to track type of filter selected
        radio_filters.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The checked id is turned back into the button's position in the group, which is
                // the same index used with getChildAt when the screen opens. For example, picking
                // the third button stores 2.
                RadioButton radioButton = radio_filters.findViewById(i);
                act.myFilter = radio_filters.indexOfChild(radioButton);
                SharedPreferences.Editor editor = act.sharedPref.edit();
                editor.putInt("FILTER", act.myFilter);
                // commit writes the preference synchronously, so the value is on disk before the
                // listener returns.
                editor.commit();
            }
        });

        // Add a listener to seekBar to track the maximum distance selected
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is stored as is and not converted when the unit changes. Switching
                // units only relabels it, so 30 stays 30 whether it reads km or mi.
                act.maxDefaultDistance = i;
                SharedPreferences.Editor editor = act.sharedPref.edit();
                editor.putInt("MAXDIST", i);
                editor.commit();
                txt_seekbar.setText(act.getString(R.string.FSettings_seekbar, i, act.myUnit));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        radio_unit = rootView.findViewById(R.id.radio_group_units);

        //Set the default checked radio Button based on the user unit decision
        if (act.unit_factor == 1) {
            btn_unit = rootView.findViewById(R.id.radio_btn_km);
        } else {
            btn_unit = rootView.findViewById(R.id.radio_btn_mi);
        }
        // Checked before the listener below is attached, so opening the screen does not rewrite
        // UNIT or UNIT_FACTOR.
        btn_unit.setChecked(true);

        radio_unit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                btn_unit = rootView.findViewById(i);
                // The choice depends on the button's label: only the exact text "km" selects
                // kilometres, and any other label is treated as miles. That label also becomes the
                // stored unit text.
                if (btn_unit.getText().toString().equals("km")) {
                    act.unit_factor = 1;
                } else {
                    // Miles per kilometre, so 10 km multiplied by this factor gives about 6.21 mi.
                    act.unit_factor = 0.621371f;
                }
                act.myUnit = btn_unit.getText().toString();
                SharedPreferences.Editor editor = act.sharedPref.edit();
                editor.putString("UNIT", act.myUnit);
                editor.putFloat("UNIT_FACTOR", act.unit_factor);
                editor.commit();
                // Refreshes the label so the current distance shows with the new unit.
                txt_seekbar.setText(act.getString(R.string.FSettings_seekbar, act.maxDefaultDistance, act.myUnit));
            }
        });

        btn_delete_account = rootView.findViewById(R.id.btn_delete_account);
        btn_delete_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Create layout and alert dialog for account deletion confirmation
                LayoutInflater inflater = LayoutInflater.from(act);
                // Reuses a removal-confirmation layout, with its title and description replaced by
                // the account-deletion texts.
                View view_layout = inflater.inflate(R.layout.layout_job_remove, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.CustomAlertDialog);
                TextView txt_title = view_layout.findViewById(R.id.txt_title_remove);
                TextView txt_descr = view_layout.findViewById(R.id.txt_descr_remove);
                txt_title.setText(act.getString(R.string.FSettings_alert_title));
                txt_descr.setText(act.getString(R.string.FSettings_alert_descr));

                builder.setView(view_layout)
                        .setPositiveButton(act.getString(R.string.General_Yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                deleteAccount(act.user_id_logged)
                                        .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Boolean> task) {
                                                // Only task success is checked here, not the Boolean
                                                // the function returned. A failed call shows the
                                                // exception message and leaves the user signed in.
                                                if (!task.isSuccessful()) {

                                                    Exception e = task.getException();
                                                    Toast.makeText(act, e.getMessage(), Toast.LENGTH_LONG).show();

                                                } else {

                                                    // The photo is stored as the user id plus ".jpg"
                                                    // under the pictures path. Its deletion is started
                                                    // but not awaited before sign-out.
                                                    StorageReference photoRef = FirebaseStorage.getInstance().getReference(getString(R.string.FirebaseS_users_pic)).child(act.user_id_logged + ".jpg");
                                                    photoRef.delete();

                                                    FirebaseAuth.getInstance().signOut();
                                                    Intent intent = new Intent(act, LoginPage.class);
                                                    startActivity(intent);
                                                    // Closes every activity in the task, so Back cannot
                                                    // return to the signed-out screens.
                                                    ActivityCompat.finishAffinity(act);
                                                    act.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                                }
                                            }
                                        });

                            }
                        })
                        .setNegativeButton(act.getString(R.string.General_No), new DialogInterface.OnClickListener() {
                            // Does nothing, and the dialog simply closes.
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                builder.show();
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-selects the profile item each time the fragment becomes visible, keeping the bottom
        // bar in step with current_fragment_id.
        act.bottomNav.getMenu().findItem(R.id.nav_profile).setChecked(true);
    }

    // Delete user
    private Task<Boolean> deleteAccount(String userId) {

        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        // Sends two arguments: the id of the user record to delete and the auth uid of the current
        // user. A signed-in user is required.
        data.put(act.getString(R.string.FirebaseF_deleteAccount_id), userId);
        data.put(act.getString(R.string.FirebaseF_deleteaccount_userauthid), FirebaseAuth.getInstance().getCurrentUser().getUid());
        return mFunctions
                .getHttpsCallable(act.getString(R.string.FirebaseF_deleteAccount))
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Boolean>() {
                    @Override
                    public Boolean then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // getResult rethrows the call's failure, so the returned task fails with
                        // it. On success, the function's data must be a Boolean for this cast to
                        // work.
                        return (Boolean) task.getResult().getData();
                    }
                });
    }

}
