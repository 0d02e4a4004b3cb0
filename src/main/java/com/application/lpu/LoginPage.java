/*
 * Sign-in screen built on Firebase Authentication. onCreate reads a stored EULA flag and jumps
 * straight on when a verified user is already signed in and the flag is set. Enter_Login signs in
 * with e-mail and password. startMainActivity then either opens SplashScreenActivity and closes
 * the task's activities, or shows the EULA dialog. That dialog's confirm button stores the flag
 * and calls startMainActivity again. The e-mail field is shared by sign-in and password reset.
 */
package com.application.lpu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Locale;

public class LoginPage extends AppCompatActivity {
    /**
     * EditText_email is bound in onCreate; EditText_password and Text_error are looked up on each
     * Enter_Login call.
     */
    private EditText EditText_email, EditText_password;
    private TextView Text_error;
    public FirebaseAuth mAuth;
    private String user_id_logged, user_password;
    public SharedPreferences sharedPrefEula;
    /**
     * In-memory copy of the stored flag; signEula updates both copies so a later startMainActivity
     * sees the new value at once.
     */
    private boolean eula_flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        EditText_email = findViewById(R.id.txt_email_insert);

        mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // Makes e-mails sent by Firebase Auth, such as the password reset, use the device
        // language.
        mAuth.setLanguageCode(Locale.getDefault().getLanguage());

        // check whether the user has already signed the EULA agreement
        sharedPrefEula = getSharedPreferences("eula_key", Context.MODE_PRIVATE);
        // Defaults to false, so on a fresh install the EULA dialog must be accepted before the
        // main flow opens.
        eula_flag = sharedPrefEula.getBoolean("eula_flag", false);

        // if not null (signed in and e-mail verified) go to main screen, otherwise sign in
        if(currentUser != null && currentUser.isEmailVerified() && eula_flag) {
            startMainActivity();
        }

        // Returning false leaves the touch unconsumed, so any tap on the background hides the
        // keyboard and still reaches child views.
        findViewById(R.id.layout_login).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                closeKeyBoard();
                return false;
            }
        });

        findViewById(R.id.txt_forgot_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only input shows a warning without a network call; the
                // address sent below is the untrimmed text.
                if (EditText_email.getText().toString().trim().length() == 0){
                    Toast.makeText(getBaseContext(), R.string.ALogin_warning, Toast.LENGTH_LONG).show();
                }else {
                    // Asynchronous; both result toasts read the field again when the task
                    // completes, so they show whatever text is there at that moment.
                    mAuth.sendPasswordResetEmail(EditText_email.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if(task.isSuccessful()){
                                Toast.makeText(getBaseContext(), getString(R.string.ALogin_warning2, EditText_email.getText().toString()), Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(getBaseContext(), getString(R.string.ALogin_warning3, EditText_email.getText().toString()), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });
    }

    public void Enter_Login(View view) {
        EditText_password = findViewById(R.id.txt_password_insert);
        Text_error = findViewById(R.id.txt_login_error);
        user_id_logged = EditText_email.getText().toString();
        user_password = EditText_password.getText().toString();
        // Either field blank shows the same message as a failed sign-in, and Firebase is not
        // called.
        if (user_id_logged.trim().length() == 0 || user_password.trim().length() == 0) {
            Text_error.setText(R.string.ALogin_warning5);
        }else{
            // Passing the activity scopes the listener to it, so Firebase drops the callback once
            // the activity stops.
            mAuth.signInWithEmailAndPassword(user_id_logged, EditText_password.getText().toString()).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if(task.isSuccessful()) {

                        FirebaseUser currentUser = mAuth.getCurrentUser();
                        // Dots become commas, the same encoding MainActivity uses to turn an
                        // e-mail into a database key.
                        user_id_logged = user_id_logged.replace(".", ",");

                        // An unverified account stays signed in but only gets a toast; onCreate's
                        // auto-skip also requires verification.
                        if(currentUser.isEmailVerified()){
                            startMainActivity();
                        }else{
                            Toast.makeText(getBaseContext(), R.string.ALogin_warning4, Toast.LENGTH_LONG).show();
                        }

                    }else{
                        Text_error.setText(R.string.ALogin_warning5);
                    }
                }
            });
        }
    }

    /**
     * Opens sign-up on top of this screen, so back returns here.
     */
    public void gotoSignup(View view) {
        Intent intent = new Intent(getBaseContext(), activity_signup.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * finishAffinity closes this activity and those below it in the task, so back cannot return to
     * login after the splash screen.
     */
    public void startMainActivity() {
        if(eula_flag){
            Intent intent = new Intent(getBaseContext(), SplashScreenActivity.class);
            startActivity(intent);
            ActivityCompat.finishAffinity(LoginPage.this);
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }else{
            // The dialog's confirm button calls back into this method once eula_flag is true.
            signEula();
        }
    }

    /**
     * Does nothing when no view has focus.
     */
    public void closeKeyBoard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void signEula(){
        // Inflated without a parent because the dialog supplies the container.
        final View eula_layout = LayoutInflater.from(this).inflate(R.layout.layout_eula, null);
        final CheckBox checkBox_eula = eula_layout.findViewById(R.id.checkbox_eula);
        checkBox_eula.setChecked(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        // The positive listener is null here and is replaced after show(). A default handler would
        // dismiss the dialog even with the box unchecked, and getButton only returns the button
        // once the dialog is shown.
        final AlertDialog alert = builder.setView(eula_layout)
                .setPositiveButton(getString(R.string.General_confirm), null) //Set to null. We override the onclick
                .show();
        final Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkBox_eula.isChecked()){
                    // apply() writes asynchronously, so the field is also set directly before
                    // startMainActivity checks it.
                    sharedPrefEula.edit().putBoolean("eula_flag", true).apply();
                    eula_flag = true;
                    startMainActivity();
                    alert.dismiss();
                }else{
                    Toast.makeText(getBaseContext(), R.string.eula_warning,  Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
