/*
 * Feeds a list of strings to a spinner, using one layout for both the closed view and the
 * drop-down rows. When translate is set, each entry other than the two default placeholders is
 * shown as the string resource whose name is the part before its first comma.
 */
package com.application.lpu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<String> {

    private boolean translate;

    public SpinnerAdapter(Context context, ArrayList<String> Values, boolean translate) {
        super(context, 0, Values);
        this.translate = translate;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    private View initView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_spinner_alert, parent, false);
        }

        TextView txt_element = convertView.findViewById(R.id.txt_element_spinner);
        String current_item = getItem(position);
        String cat = getContext().getString(R.string.AdJob_default_cat);
        String subcat = getContext().getString(R.string.AdJob_default_subcat);

        // The placeholders and all entries in untranslated mode are shown as given.
        if (current_item.equals(cat) | current_item.equals(subcat) | !translate){
            txt_element.setText(current_item);
        } else {
            // For example, an entry "plumbing,12" is looked up as the string resource named
            // "plumbing". If no such resource exists, getIdentifier returns 0 and getString then
            // throws.
            String subcat_query = current_item.split(",")[0];
            int resID = getContext().getResources().getIdentifier(subcat_query, "string", getContext().getPackageName());
            txt_element.setText(getContext().getString(resID));
        }

        return convertView;
    }
}
