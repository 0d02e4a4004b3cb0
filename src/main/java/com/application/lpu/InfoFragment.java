/*
 * Inflates the info layout and fills in the version line by formatting the installed package's
 * versionName into the info_version string.
 */
package com.application.lpu;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The drawer's info screen: app name, version, what the app does and the support address.
 */
public class InfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        TextView version = view.findViewById(R.id.txt_info_version);
        // getPackageInfo declares a checked NameNotFoundException; when it is thrown, the version
        // line is hidden rather than left showing an empty or unformatted text.
        try {
            String name = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            version.setText(getString(R.string.info_version, name));
        } catch (PackageManager.NameNotFoundException e) {
            version.setVisibility(View.GONE);
        }
        return view;
    }
}
