/*
 * Shows the signed-in user's favourite users as rows with name, city and country and a round
 * profile picture, and lets the user remove one after a yes/no dialog. onCreateViewHolder builds
 * each row holder with whatever click listener is set at that moment. onBindViewHolder fills the
 * row from the shared UsersFound list and wires its remove button. A confirmed removal updates
 * both that list and two Firebase nodes. The list is the caller's own ArrayList, so rows appear
 * when the caller adds to it and then notifies the adapter.
 */
package com.application.lpu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.MyViewHolder> {
    Context context;
    //Array list of object class used for populating the list through the use of an Adapter
    ArrayList array_list;
    /**
     * ID of the signed-in user, used as the owner of the favourites node and as the key removed
     * from the other user's followers.
     */
    String myUserID;
    /**
     * Handed to each holder when it is created, so a listener set after holders exist does not
     * reach them.
     */
    private OnItemClickListener mListener;
    private DatabaseReference refDatabaseUser;

    //Constructor. Here we get the data that will be used for populating the list
    public FavouritesAdapter(Context context, ArrayList<UsersFound> array_list, String myUserID) {
        this.context = context;
        this.array_list = array_list;
        this.myUserID = myUserID;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //Where we inflate the design and connect to the view file.
        //LayoutInflater turns the XML layout file into the corresponding view objects
        View view = LayoutInflater.from(context).inflate(R.layout.layout_favourites_found, parent, false);
        return new MyViewHolder(view, mListener);
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        //where we bind each single row from the ArrayList
        final UsersFound temp = (UsersFound) array_list.get(position);
        final String Name = temp.getName();
        final String Surname = temp.getSurname();
        final String City = temp.getCity();
        final String Country = temp.getCountry();
        final String Photopath = temp.getPhotopath();
        final String UserID = temp.getUserID();
        // Reference to the user root node, fetched again on each bind; the removal paths below are
        // built from it.
        refDatabaseUser = FirebaseDatabase.getInstance().getReference(context.getString(R.string.FirebaseDB_user));

        holder.txt_namesurname_user_found.setText(Name + " " + Surname);
        holder.txt_city_user_found.setText(City + " - " + Country);

        // A null photo path skips Picasso and shows the default picture at once; otherwise the
        // spinner stays until Picasso reports success or error.
        if (Photopath != null) {
            Uri uri = Uri.parse(Photopath);
            Picasso.with(context).load(uri).into(holder.img_profile, new Callback() {
                @Override
                public void onSuccess() {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // On a failed load the default picture fills the image view and the spinner is
                    // hidden as well.
                    holder.img_profile.setImageResource(R.drawable.omino_sconosciuto);
                    holder.progressBar.setVisibility(View.GONE);
                }
            });

        } else {
            holder.img_profile.setImageResource(R.drawable.omino_sconosciuto);
            holder.progressBar.setVisibility(View.GONE);
        }

        holder.btn_remove_favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated with no parent because the dialog takes ownership of this view.
                View view_popup_favourite_remove = inflater.inflate(R.layout.layout_favourite_remove, null);

                AlertDialog.Builder alert_builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
                

                alert_builder.setView(view_popup_favourite_remove)
                        .setPositiveButton(R.string.General_Yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Removes the row at the position captured when this row was
                                // bound, then redraws the whole list.
                                array_list.remove(position);
                                notifyDataSetChanged();

                                //Delete from Firebase db
                                refDatabaseUser.child(myUserID).child(context.getString(R.string.FirebaseDB_user_favor)).child(UserID).setValue(null);
                                // Writing null deletes a child, so both sides of the link go: the
                                // line above drops this user from my favourites, and this one
                                // drops me from their followers.
                                refDatabaseUser.child(UserID).child(context.getString(R.string.FirebaseDB_user_followers)).child(myUserID).setValue(null);

                            }
                        })
                        .setNegativeButton(R.string.General_No, new DialogInterface.OnClickListener() {
                            // No action; the dialog closes by itself.
                            public void onClick(DialogInterface dialog, int id) {


                            }
                        });

                AlertDialog alert = alert_builder.create();


                alert.show();


            }
        });
    }

    @Override
    public int getItemCount() {
        return array_list.size();
    }

    /**
     * Caches the row's views; a tap anywhere on the row goes to the listener given at
     * construction.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txt_namesurname_user_found, txt_city_user_found;
        CircleImageView img_profile;
        ProgressBar progressBar;
        ImageButton btn_remove_favourite;

        public MyViewHolder(@NonNull View itemView, final OnItemClickListener listener) {
            super(itemView);
            txt_namesurname_user_found = itemView.findViewById(R.id.txt_namesurname_user_found);
            txt_city_user_found = itemView.findViewById(R.id.txt_jobcity_user_found);
            img_profile = itemView.findViewById(R.id.img_user_found);
            progressBar = itemView.findViewById(R.id.progress_bar_usersfound);
            btn_remove_favourite = itemView.findViewById(R.id.btn_remove_favourite);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Position is read at tap time, and NO_POSITION, which is returned for a
                        // row being removed or not yet laid out, is skipped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.OnItemClick(position);
                        }
                    }
                }
            });

        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Receives the adapter position of the tapped row; the caller maps it back to its own list.
     */
    public interface OnItemClickListener {
        void OnItemClick(int position);
    }

    //Method for linking the listener with its interface
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Only holders created after this call get the listener, so it must be set before the list
        // lays out rows.
        mListener = listener;
    }
}
