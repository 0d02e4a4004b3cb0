/*
 * Lets the signed-in user write a help message and send it through a mail app chosen by the user,
 * and turns the tutorial on or off. onCreateView takes the host MainActivity, wires the views, and
 * hands the typed text to an ACTION_SENDTO chooser. The tutorial switch writes straight to the
 * activity's flag and to its shared preferences.
 */
package com.application.lpu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class HelpFragment extends Fragment {
    private Button btn_send;
    private String email;
    private TextView txt_help;
    private Switch switch_tutorial;

    public MainActivity act;

    public HelpFragment() { // required empty constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        // The host must be MainActivity; its fields and keyboard helper are used below.
        act = (MainActivity) getActivity();

        txt_help = view.findViewById(R.id.txt_help);
        btn_send = view.findViewById(R.id.btn_send_help);
        switch_tutorial = view.findViewById(R.id.swich_tutorial);

        View sc = view.findViewById(R.id.scrollView6);
        sc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //When we tap outside keyboard we close it
                act.closeKeyBoard();
                // Returning false leaves the touch to the scroll view, so scrolling still works
                // after the keyboard closes.
                return false;
            }
        });


        Bundle bd = getArguments();
        // Expects an arguments bundle carrying "USER_EMAIL".
        email = bd.getString("USER_EMAIL");



        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //open mail client
                String subject = " help";
                String supportEmail = getString(R.string.General_help_email_support);
                String text = txt_help.getText().toString();
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // A mailto: URI with ACTION_SENDTO limits the chooser to mail apps; recipient,
                // subject and body go in as extras.
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + subject);
                // The body is prefixed with the logged-in user ID, giving for example "<id>: my
                // problem".
                intent.putExtra(Intent.EXTRA_TEXT, act.user_id_logged + ": " + text);

                try {
                    startActivity(Intent.createChooser(intent, getString(R.string.AMail_client)));
                    // The fragment is popped only when the chooser starts; if no app can handle
                    // it, the toast shows and the fragment stays.
                    getActivity().getSupportFragmentManager().popBackStackImmediate(); //Pop this fragment from the back stack
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getContext(), R.string.AMail_client_warning, Toast.LENGTH_LONG).show();
                }
            }
        });

        //On o off for enable or disable the tutorial
        switch_tutorial.setChecked(act.tutorial_enabled);
        // The listener is attached after setChecked, so setting the initial state saves nothing.
        switch_tutorial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                act.tutorial_enabled = isChecked;
                // Saved under "TUTORIAL" with apply(), which writes in the background.
                act.sharedPref.edit().putBoolean("TUTORIAL", isChecked).apply();
            }
        });


        return view;
    }
}
