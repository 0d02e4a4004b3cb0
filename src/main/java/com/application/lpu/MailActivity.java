/*
 * Compose screen for e-mailing another user. It takes a USER_ID extra, turns commas back into dots
 * to rebuild the address, and sendMail hands the subject and body to an external mail app through
 * a chooser.
 */
package com.application.lpu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MailActivity extends AppCompatActivity {

    private TextView txt_mail_to;
    private EditText txt_mail_subject, txt_mail_content;
    private String user_id_mail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The launching intent must carry a USER_ID string, because the replace below calls a
        // method on it.
        user_id_mail = extras.getString("USER_ID");
        // Reverses the dot-to-comma encoding used for database keys, giving back a usable address.
        user_id_mail = user_id_mail.replace(",", ".");

        txt_mail_to = findViewById(R.id.txt_mail_to);
        txt_mail_subject = findViewById(R.id.txt_mail_subject);
        txt_mail_content = findViewById(R.id.txt_mail_content);

        txt_mail_to.setText(user_id_mail);
    }

    public void sendMail(View view) {

        String mail_subject = txt_mail_subject.getText().toString();
        String mail_content = txt_mail_content.getText().toString();

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // An empty mailto: URI with ACTION_SENDTO limits the handlers to e-mail apps.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {user_id_mail});
        // The subject is prefixed with the app name and a space.
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + mail_subject);
        intent.putExtra(Intent.EXTRA_TEXT, mail_content);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.AMail_client)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getBaseContext(), R.string.AMail_client_warning,  Toast.LENGTH_LONG).show();
        }
    }
}
