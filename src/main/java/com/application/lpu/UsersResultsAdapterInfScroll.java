/*
 * Reuses the parent's row kinds, ad loading and tap handling, replacing only the user holder and
 * its binding. As a result, user rows show no distance, price or rating.
 */
package com.application.lpu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The users found by name in ResultsFragment: the same three row kinds as
 * UsersFoundAdapterInfScroll, with user rows showing picture, name and "city - country".
 */
public class UsersResultsAdapterInfScroll extends UsersFoundAdapterInfScroll {

    public UsersResultsAdapterInfScroll(Context context, ArrayList<UsersFound> array_list) {
        // unitFactor and unit go unused here, since this bindUser never formats a distance.
        super(context, array_list, 1, "");
    }

    @Override
    RecyclerView.ViewHolder createUserHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ResultViewHolder(inflater.inflate(R.layout.layout_hints_row_users, parent, false));
    }

    @Override
    void bindUser(RecyclerView.ViewHolder viewHolder, UsersFound user) {
        // The cast holds because createUserHolder makes only ResultViewHolder instances in this
        // adapter, and onBindViewHolder calls bindUser only for user rows.
        ResultViewHolder holder = (ResultViewHolder) viewHolder;
        holder.txt_namesurname.setText(user.getName() + " " + user.getSurname());
        // City Milan and country Italy give Milan - Italy.
        holder.txt_city.setText(user.getCity() + " - " + user.getCountry());
        loadPicture(user.getPhotopath(), holder.img_profile);
    }

    class ResultViewHolder extends RecyclerView.ViewHolder {
        CircleImageView img_profile;
        TextView txt_namesurname, txt_city;

        ResultViewHolder(@NonNull View itemView) {
            super(itemView);
            img_profile = itemView.findViewById(R.id.img_hint_user_found);
            txt_namesurname = itemView.findViewById(R.id.txt_hint_row_users);
            txt_city = itemView.findViewById(R.id.txt_hint_city);
            // The parent's listenTo gives these rows the same tap handling as its own user rows.
            listenTo(this);
        }
    }
}
