package com.application.lpu;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Adapter for user suggestions. Each row shows photo, name and city from a UsersFound, plus a
 * divider.
 */
public class HintsUsersAdapter extends RecyclerView.Adapter<HintsUsersAdapter.MyViewHolder> {
    Context context;
    //Array list of object class used for populating the list through the use of an Adapter
    ArrayList array_list;
    private OnItemClickListener mListener;

    //Constructor. Here we get the data that will be used for populating the list
    public HintsUsersAdapter(Context context, ArrayList<UsersFound> array_list) {
        this.context = context;
        // The list is kept by reference. The caller fills it and calls notifyDataSetChanged.
        this.array_list = array_list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //Where we inflate the design and connect to the view file.
        //LayoutInflater turns the XML layout file into the corresponding view objects
        View view = LayoutInflater.from(context).inflate(R.layout.layout_hints_row_users, parent, false);
        return new MyViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        //where we bind each single row from the ArrayList
        final UsersFound temp = (UsersFound) array_list.get(position);
        String Name = temp.getName();
        String Surname = temp.getSurname();
        String City = temp.getCity();
        String Photopath = temp.getPhotopath();

        holder.txt_namesurname_user_found.setText(Name + " " + Surname);
        holder.txt_city_user_found.setText(City);

        if (Photopath != null) {
            // The spinner is shown again on every bind because holders are recycled, and an
            // earlier row may have hidden it.
            holder.progressBar_usersfound.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(Photopath);
            Picasso.with(context).load(uri).into(holder.img_profile, new Callback() {
                @Override
                public void onSuccess() {
                    // The spinner is hidden when Picasso reports success, or the default image
                    // shows on an error.
                    holder.progressBar_usersfound.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    holder.progressBar_usersfound.setVisibility(View.GONE);
                    holder.img_profile.setImageResource(R.drawable.omino_sconosciuto);
                }
            });

        } else {
            // With no photo path no load runs, so the spinner is hidden here and the default image
            // is set.
            holder.progressBar_usersfound.setVisibility(View.GONE);
            holder.img_profile.setImageResource(R.drawable.omino_sconosciuto);
        }


        //to check that is not the last element and when there is an additional after this element
        //we show the verging line otherwise we don't show.
        //This is needed bacuse we have just one line when there are multiple elements
        if(position < array_list.size()-1){
            // The divider goes only between rows: with 3 items, positions 0 and 1 show it and
            // position 2 does not.
            holder.hint_divider.setVisibility(View.VISIBLE);
        }else{
            holder.hint_divider.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return array_list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView txt_namesurname_user_found, txt_city_user_found;
        CircleImageView img_profile;
        ProgressBar progressBar_usersfound;
        ImageView hint_divider;

        public MyViewHolder(@NonNull View itemView, final OnItemClickListener listener) {
            super(itemView);
            txt_namesurname_user_found = itemView.findViewById(R.id.txt_hint_row_users);
            txt_city_user_found = itemView.findViewById(R.id.txt_hint_city);
            img_profile = itemView.findViewById(R.id.img_hint_user_found);
            progressBar_usersfound = itemView.findViewById(R.id.progress_bar_usersfound);
            hint_divider = itemView.findViewById(R.id.hint_divider_users);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        // NO_POSITION occurs while the row is being removed or the data has
                        // changed without a new layout. Such taps are dropped.
                        int position = getAdapterPosition();
                        if(position!=RecyclerView.NO_POSITION){
                            listener.OnItemClick(position);
                        }
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {

        }
    }

    //We need to create an interface for setting a listener so when clicking for example on a row we
    //can get its position to obtain the relative data
    public interface OnItemClickListener {
        /**
         * Lets the host learn which suggestion was tapped, by adapter position.
         */
        void OnItemClick(int position);
    }

    //Method for linking the listener with its interface
    public void setOnItemClickListener(OnItemClickListener listener){
        // Holders read mListener when they are created, so this must be set before the list is
        // laid out.
        mListener = listener;
    }
}
