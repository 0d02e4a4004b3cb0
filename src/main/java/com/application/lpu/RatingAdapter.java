/*
 * Shows the rating comments left on a profile and lets the author of a recent comment change its
 * score and text in a dialog. A confirmed edit writes both values to Firebase under the rating
 * node, profile ID, job description and the current user's ID. It then patches the shared
 * RatingFragment state in place: global_rating, the txt_global_rating label and the per-star
 * counters in arr_textview. Finally updateGlobalRating re-reads every comment for that job
 * description and writes the recomputed mean and count back. The local patch uses
 * fragment.nr_of_rating, so the fragment must have set it and its counters before an edit is
 * confirmed.
 */
package com.application.lpu;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class RatingAdapter extends RecyclerView.Adapter<RatingAdapter.MyViewHolder>{

    Context context;
    RatingFragment fragment;
    String myUserID;
    String profile_userID;
    ArrayList array_list;

    FirebaseDatabase database = FirebaseDatabase.getInstance();

    public RatingAdapter(Context context, RatingFragment fragment, ArrayList<RatingComment> array_list, String myUserID, String profile_userID){
        this.context = context;
        this.fragment = fragment;
        this.array_list = array_list;
        this.myUserID = myUserID;
        this.profile_userID = profile_userID;
    }

    @Override
    public RatingAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.layout_rating_comment,parent,false);
        return new RatingAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RatingAdapter.MyViewHolder holder, final int position){

        RatingComment ratingComment = (RatingComment) array_list.get(position);

        // Current time in whole seconds, the same unit as the stored timestamp string (which is
        // multiplied by 1000 when it becomes a Date).
        Long now = System.currentTimeMillis()/1000;

        String timestamp = ratingComment.getTimestamp();
        final String userID = ratingComment.getUserID();
        String name = ratingComment.getName();
        String surname = ratingComment.getSurname();
        // A comment whose author has no name and no surname is labelled with the inactive-user
        // text and an empty surname.
        if(name == null && surname ==null){
            name = context.getString(R.string.FRating_inactiveuser);
            surname = "";
        }
        final String jobdescription = ratingComment.getJobdescription();
        final int rating = ratingComment.getRating();
        final String comment = ratingComment.getComment();

        // Age of the comment in seconds.
        Long time_dif = now - Long.valueOf(timestamp);



        // The edit button appears only for the current user's own comment and only within 6000
        // seconds (100 minutes) of posting, e.g. a comment 5000 seconds old is editable and one
        // 7000 seconds old is not.
        if(time_dif <= 6000){
            // Confronto 'userID' lasciato da un altro utente con 'myUserID'
            if(myUserID.equals(userID)){
                holder.btn_edit_rating.setVisibility(View.VISIBLE);
            } else{
                holder.btn_edit_rating.setVisibility(View.GONE);
            }
        } else{
            holder.btn_edit_rating.setVisibility(View.GONE);
        }

        // Creazione rappresentazione 'data' utilizzabile dal client in base alla propria zona geografica
        TimeZone tz_device = Calendar.getInstance().getTimeZone();
        // The date is formatted as day-month-year in the device's time zone, so the same timestamp
        // can show a different day on devices in different zones.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        dateFormat.setTimeZone(tz_device);
        Date time_object = new Date((Long.valueOf(timestamp))*1000);
        String date = dateFormat.format(time_object);

        holder.txt_info_ratingcomment.setText(date + "\n" + name + " " + surname);
        // The rating is passed as the format argument of the AdRating_score string resource.
        holder.txt_vote_ratingcomment.setText(context.getString(R.string.AdRating_score,rating));
        holder.txt_comment_ratingcomment.setText(comment);

        holder.btn_edit_rating.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                View view_edit = LayoutInflater.from(context).inflate(R.layout.layout_rating_addnew,null);

                final EditText txt_modifiedRating = view_edit.findViewById(R.id.txt_rating_comment);
                final RatingBar modifiedRatingBar = view_edit.findViewById(R.id.rating_bar);

                txt_modifiedRating.setText(comment);
                modifiedRatingBar.setRating(rating);

                // The positive button gets a null listener here and a real one after show();
                // getButton only returns the buttons once the dialog is shown, and a listener set
                // this way keeps the dialog open when validation fails.
                final AlertDialog alert = new AlertDialog.Builder(context, R.style.CustomAlertDialog)
                        .setView(view_edit)
                        .setPositiveButton(context.getString(R.string.General_modify), null)
                        .setNegativeButton(context.getString(R.string.General_cancel), null)
                        .show();

                Button button_positive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                button_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){

                        String modifiedRating = txt_modifiedRating.getText().toString();
                        // La variabile 'modifiedRatingBar' va convertita da float in un numero intero
                        int modifiedRating_bar = ((int) modifiedRatingBar.getRating());

                        // An empty or whitespace-only comment, or zero stars, shows a warning and
                        // leaves the dialog open for correction.
                        if(modifiedRating.trim().length()==0 || modifiedRating_bar == 0){
                            Toast.makeText(context, R.string.AdRating_warning, Toast.LENGTH_LONG).show();
                        } else{

                            // Carica le modifiche su 'rating-personalID-jobdescription'

                            DatabaseReference database_rating = FirebaseDatabase.getInstance().getReference(context.getString(R.string.FirebaseDB_rating));
                            // The score and the comment go out as two separate writes to the same
                            // user node under this profile and job description.
                            database_rating.child(profile_userID).child(jobdescription).child(myUserID).child(context.getString(R.string.FirebaseDB_rating_score)).setValue(modifiedRating_bar);
                            database_rating.child(profile_userID).child(jobdescription).child(myUserID).child(context.getString(R.string.FirebaseDB_rating_comment)).setValue(modifiedRating);

                            // Aggiorna il 'rating' sulla RECYCLERVIEW
                            ((RatingComment) array_list.get(position)).setComment(modifiedRating);
                            ((RatingComment) array_list.get(position)).setRating(modifiedRating_bar);

                            // Aggiorna 'global_rating' nel FRAGMENT
                            Double global_rating = fragment.global_rating;
                            int nr_of_rating = fragment.nr_of_rating;
                            // The fragment's mean is shifted by the score change divided by the
                            // number of ratings, e.g. mean 4.0 over 3 ratings with a score changed
                            // from 2 to 5 gives 4.0 + 3/3 = 5.0, so no full re-read is needed for
                            // the label.
                            Double modify_rating = Double.valueOf(modifiedRating_bar - rating);
                            global_rating = global_rating + (modify_rating / Double.valueOf(nr_of_rating));
                            fragment.global_rating = global_rating;

                            // Aggiorna la UI 'global_rating' nel FRAGMENT
                            String global_rating_string = String.format("%.1f", global_rating).replace(',','.');
                            // The format may use a comma as decimal separator in some locales, so
                            // it is swapped for a dot before showing, e.g. "4,3" becomes "4.3 /
                            // 5.0".
                            fragment.txt_global_rating.setText(global_rating_string + " / 5.0");

                            // Aggiorno la UI relativa al numero di votazioni nel FRAGMENT
                            int oldStarCount = Integer.parseInt(fragment.arr_textview.get(rating-1).getText().toString());
                            // arr_textview is indexed by stars minus one, so a 1-star score maps
                            // to index 0 and a 5-star score to index 4.
                            int newStarCount = Integer.parseInt(fragment.arr_textview.get(modifiedRating_bar-1).getText().toString());

                            // When the score changes, one vote moves between counters, e.g. 4 to 2
                            // lowers the text at index 3 and raises the one at index 1; an
                            // unchanged score leaves both as they are.
                            if(!(rating == modifiedRating_bar)){
                                fragment.arr_textview.get(rating-1).setText(String.valueOf(oldStarCount-1));
                                fragment.arr_textview.get(modifiedRating_bar-1).setText(String.valueOf(newStarCount+1));
                            }

                            // Aggiornamento layout della RECYCLERVIEW
                            notifyItemChanged(position);

                            // Aggiorna il rating di questo 'jobdescription' in 'rating-personalID'
                            updateGlobalRating(profile_userID,jobdescription);

                            // The dialog closes only after every write and UI update has been
                            // issued.
                            alert.dismiss();
                        }
                    }
                });

                Button button_negative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                button_negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });
            }});
    }

    public int getItemCount(){
        return array_list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView txt_info_ratingcomment, txt_vote_ratingcomment, txt_comment_ratingcomment;
        ImageButton btn_edit_rating;

        public MyViewHolder(View itemView){
            super(itemView);
            txt_info_ratingcomment = itemView.findViewById(R.id.txt_info_ratingcomment);
            txt_vote_ratingcomment = itemView.findViewById(R.id.txt_vote_ratingcomment);
            txt_comment_ratingcomment = itemView.findViewById(R.id.txt_comment_ratingcomment);
            btn_edit_rating = itemView.findViewById(R.id.btn_edit_rating);
        }

        @Override
        public void onClick(View v){

        }
    }

    /**
     * Reads all children under the given profile and job description once, adds up the score of
     * each counted comment, and stores the mean and the count back under the same node. Keys are
     * taken from string resources, so they must match those used by the edit handler above.
     */
    public void updateGlobalRating(String profile_userID, String jobdescription){

        // Percorso riferito a tutti i commenti di ciascun 'jobdescription' di un determinato 'userID'
        DatabaseReference database_rating = database.getReference(context.getString(R.string.FirebaseDB_rating)).child(profile_userID).child(jobdescription);
        database_rating.addListenerForSingleValueEvent(new ValueEventListener(){
            @Override
            public void onDataChange(DataSnapshot snap){

                Double global_rating = 0.0;
                int nr_of_rating = 0;

                // Each child is expected to be keyed by an ID of at least two characters.
                for(DataSnapshot commentSnapshot : snap.getChildren()){

                    // Vengono letti i valori di tutti i commenti riferiti a quel 'jobdescription'
                    // Le chiavi che iniziano con '0_' vengono escluse dal calcolo
                    String commentPersonalID = commentSnapshot.getKey().substring(0,2);
                    if(!commentPersonalID.equals("0_")){
                        // The score is read as a Double so integer and decimal values stored in
                        // the database both add up.
                        Double comment_rating = commentSnapshot.child(context.getString(R.string.FirebaseDB_rating_score)).getValue(Double.class);
                        global_rating = global_rating + comment_rating;
                        nr_of_rating++;
                    }

                }

                // La media aritmetica viene calcolata se almeno una valutazione è stata espressa (ovvero nr_of_rating != 0)
                if(nr_of_rating!=0){
                    // With no counted comments the mean stays 0.0 and the count written is 0,
                    // rather than dividing by zero.
                    global_rating = global_rating / Double.valueOf(nr_of_rating);
                }

                // Una volta calcolato 'global_rating', viene caricato su personalID, sotto la voce 'jobdescription'
                database.getReference(context.getString(R.string.FirebaseDB_rating)).child(profile_userID).child(jobdescription).child(context.getString(R.string.FirebaseDB_rating_rating)).setValue(global_rating);

                // Viene caricato 'nr_of_rating' nel database (nodo personalID)
                database.getReference(context.getString(R.string.FirebaseDB_rating)).child(profile_userID).child(jobdescription).child(context.getString(R.string.FirebaseDB_rating_nr)).setValue(nr_of_rating);

            }

            @Override
            public void onCancelled(DatabaseError databaseerror){
            }
        });
    }

}
