/*
 * Shows the ratings that one user has received for one job: the owner's name and picture, a
 * star-count histogram, the average score, and a list of reviews with the newest first. It also
 * lets a logged-in user who is not the owner add one review. onCreateView reads USER_ID and
 * JOB_DESCRIPTION from the arguments, binds the views, then starts one-shot Firebase reads for the
 * owner's profile, the logged user's own name and the rating node. Adding a review writes it,
 * updates the counts and average on screen, calls updateGlobalRating to store a recomputed average
 * and count, and bumps the owner's notification counter. The load callbacks and the click handler
 * share ratedCheck, global_rating and nr_of_rating.
 */
package com.application.lpu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionInflater;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Expects an arguments bundle carrying USER_ID and JOB_DESCRIPTION, and a host that is a
 * MainActivity; onCreateView reads both without checking them.
 */
public class RatingFragment extends Fragment {

    /**
     * Host activity, cast in onCreateView, so it is null before then; it supplies the logged
     * user's id and the string resources used as Firebase child names.
     */
    private MainActivity act;

    public TextView txt_global_rating, txt_nr_of_rating;
    public TextView txt_ratingNrs1, txt_ratingNrs2, txt_ratingNrs3, txt_ratingNrs4, txt_ratingNrs5; //numeriche
    /**
     * Filled in star order, so index 0 holds the one-star label and index 4 holds the five-star
     * label.
     */
    public ArrayList<TextView> arr_textview; //numeriche

    private TextView txt_namesurname_rating, txt_jobdescription_rating, txt_add_review;
    private ImageButton btn_add_rating;
    private RecyclerView list_rating;
    private CircleImageView img_profile_rating;

    /**
     * Built over arr_ratingcomment, so every change to that list must be followed by a notify call
     * on this adapter before the RecyclerView shows it.
     */
    public RatingAdapter adapter;

    /**
     * Filled in the order that the reviewer lookups return, then sorted once; a review the logged
     * user adds goes in at index 0.
     */
    private ArrayList<RatingComment> arr_ratingcomment = new ArrayList<>();
    /**
     * Resource id of the string whose resource name equals the job key; getIdentifier returns 0
     * when no such string exists.
     */
    public int job_id;
    /**
     * Set true when the logged user's id is found among the rating keys, or after they add a
     * review; while true, the add button only shows a warning.
     */
    private boolean ratedCheck;
    /**
     * Counts the reviewer-name lookups that have returned; it is compared with finalPos to decide
     * when to sort the list.
     */
    private long children_counter;
    /**
     * Filled by an asynchronous read of the logged user's profile and used for the row inserted
     * when that user adds a review.
     */
    private String myName, mySurname;
    /**
     * Stays null until the rating read completes, which is what the click handler checks; after
     * that it holds the mean score, or 0.0 when there are no ratings.
     */
    public Double global_rating;
    /**
     * Number of scores counted in the five buckets; it is the divisor that lets the click handler
     * update the mean incrementally.
     */
    public int nr_of_rating;

    /**
     * The three references below point at root nodes whose names come from string resources, so
     * those resources must match the stored database layout.
     */
    private FirebaseDatabase database;
    private DatabaseReference refDatabaseUser;
    private DatabaseReference refDatabaseRating;
    private DatabaseReference refDatabaseNotif;

    /*--------------------------------------------------------------------------------------------*/
    //creo sharedElementTransition (storiche)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSharedElementReturnTransition(TransitionInflater.from(getContext())
                .inflateTransition(R.transition.img_shared_element_transition));
        setSharedElementEnterTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.img_shared_element_transition));
        setEnterTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.img_fade_in_transition));
        setReturnTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.img_fade_out_transition));
        // Holds the enter animation until the owner's profile picture is ready; every path of the
        // owner-profile callback calls startPostponedEnterTransition, otherwise the transition
        // would stay postponed.
        postponeEnterTransition();
    }
    /*--------------------------------------------------------------------------------------------*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*INIZIALIZZAZIONI*/
        View v = inflater.inflate(R.layout.fragment_rating, container, false);
        /*------------------FINE INIZIALIZZAZIONI------------------*/
        Bundle bundle = this.getArguments();
        // Id of the user who owns the job whose ratings are shown, which is not necessarily the
        // logged-in user.
        String user_id = bundle.getString("USER_ID");
        String jobdescription_notlocalized = bundle.getString("JOB_DESCRIPTION"); //ID della job description non localizzato
        // Turns the stored job key into a string resource id, so that a key named X shows the text
        // of R.string.X in the device language on the label below.
        job_id = getResources().getIdentifier(jobdescription_notlocalized,"string",getContext().getPackageName());
        /*INIZIALIZZAZIONI*/
        act = (MainActivity)getActivity();

        /*--------------------------------------------------------------------------------------------*/

        txt_namesurname_rating = v.findViewById(R.id.txt_namesurname_rating);
        txt_jobdescription_rating = v.findViewById(R.id.txt_jobdescription_rating);
        txt_global_rating = v.findViewById(R.id.txt_global_rating);
        txt_nr_of_rating = v.findViewById(R.id.txt_nr_of_rating);
        txt_add_review = v.findViewById(R.id.txt_add_review);
        txt_ratingNrs1 = v.findViewById(R.id.txt_ratingNrs1);
        txt_ratingNrs2 = v.findViewById(R.id.txt_ratingNrs2);
        txt_ratingNrs3 = v.findViewById(R.id.txt_ratingNrs3);
        txt_ratingNrs4 = v.findViewById(R.id.txt_ratingNrs4);
        txt_ratingNrs5 = v.findViewById(R.id.txt_ratingNrs5);
        btn_add_rating = v.findViewById(R.id.btn_add_rating);
        list_rating = v.findViewById(R.id.list_rating);
        img_profile_rating = v.findViewById(R.id.img_profile_rating);

        // The insertion order sets the index-to-star mapping described on the field.
        arr_textview = new ArrayList<>();
        arr_textview.add(txt_ratingNrs1);
        arr_textview.add(txt_ratingNrs2);
        arr_textview.add(txt_ratingNrs3);
        arr_textview.add(txt_ratingNrs4);
        arr_textview.add(txt_ratingNrs5);


        // An owner who views their own job cannot rate it; INVISIBLE hides the button and its
        // caption but keeps their space in the layout.
        if(act.user_id_logged.equals(user_id)){
            btn_add_rating.setEnabled(false);
            btn_add_rating.setVisibility(View.INVISIBLE);
            txt_add_review.setVisibility(View.INVISIBLE);
        }

        /*--------------------------------------------------------------------------------------------*/

        /*INIZIALIZZO */
        database=FirebaseDatabase.getInstance();
        refDatabaseUser=database.getReference(getString(R.string.FirebaseDB_user));
        refDatabaseRating=database.getReference(getString(R.string.FirebaseDB_rating));
        refDatabaseNotif=database.getReference(getString(R.string.FirebaseDB_notif));

        /*--------------------------------------------------------------------------------------------*/

        //Creo l'elenco
        adapter = new RatingAdapter(getContext(), this, arr_ratingcomment, act.user_id_logged, user_id);
        // The adapter gets both the logged user's id and the owner's id, together with the list it
        // renders.
        list_rating.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext());
        list_rating.setLayoutManager(linearLayoutManager);

        // Shows the text of the resource found through getIdentifier above.
        txt_jobdescription_rating.setText(getString(job_id));

        // Reset before the rating read starts, which sets it to true if the logged user already
        // has a key under this job.
        ratedCheck = false; //controllo per sapere se l'utente a gia' fatto un commento
        /*--------------------------------------------------------------------------------------------*/

        //Carico nome, cognome e immagine di profilo di user_id
        refDatabaseUser.child(user_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                String name = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_name)).getValue(String.class);
                String surname = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_surname)).getValue(String.class);
                String img = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_pic)).getValue(String.class);

                // A missing name or surname comes back as null, and string concatenation prints it
                // as the text "null".
                txt_namesurname_rating.setText(name + " " + surname);

                if(img != null){ //potrebbe non avere ancora l'immagine di profilo impostata
                    Uri myImg = Uri.parse(img);
                    // fit and centerCrop scale the picture to the view bounds; both callback
                    // branches release the postponed transition, so a failed load still lets the
                    // screen animate in.
                    Picasso.with(getContext())
                            .load(myImg)
                            .fit()
                            .centerCrop()
                            .into(img_profile_rating, new Callback() {
                                @Override
                                public void onSuccess() {
                                    startPostponedEnterTransition();
                                }

                                @Override
                                public void onError() {
                                    startPostponedEnterTransition();
                                }
                            });
                }
                else {
                    startPostponedEnterTransition();
                }

            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Releases the transition when the read is cancelled as well.
                startPostponedEnterTransition();
            }
        });

        // Fetches the logged user's own name once, so that a review they add can show their name
        // without another lookup.
        refDatabaseUser.child(act.user_id_logged).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                myName = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_name)).getValue(String.class);
                mySurname = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_surname)).getValue(String.class);
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }
        });

        /*--------------------------------------------------------------------------------------------*/

        //ottengo i rating dell'utente
        refDatabaseRating.child(user_id).child(jobdescription_notlocalized).addListenerForSingleValueEvent(new ValueEventListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // For example, three reviews plus the two prefixed entries give 5 children and a
                // pos of 3, so the list is sorted when the third reviewer lookup returns.
                long pos = dataSnapshot.getChildrenCount() - 2; //-2 saltando i due elementi con prefisso "0_"

                //inizializzazione per parametri globali
                children_counter = 0;

                // Running sum of every score read in the loop; it is divided by nr_of_rating after
                // the loop.
                Double total = 0.0;
                int rating1 = 0, rating2 = 0, rating3 = 0, rating4 = 0, rating5 = 0;

                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                    //Saltando i dati che appartengono alle chiavi con prefisso "0_"
                    if(!ds.getKey().substring(0,2).equals("0_")){

                        // Each child that is not prefixed is keyed by the reviewer's user id and
                        // holds a comment, a timestamp and a score.
                        String comment = ds.child(act.getString(R.string.FirebaseDB_rating_comment)).getValue(String.class);
                        String user_rating = ds.getKey();
                        String timestamp = ds.child(act.getString(R.string.FirebaseDB_rating_timestamp)).getValue(String.class);
                        int score;
                        // The score is read as an int and added to total before the switch places
                        // it in its star bucket.
                        score = ds.child(act.getString(R.string.FirebaseDB_rating_score)).getValue(int.class);
                        total = total + score;

                        switch (score){
                            case 1:
                                ++rating1;
                                break;
                            case 2:
                                ++rating2;
                                break;
                            case 3:
                                ++rating3;
                                break;
                            case 4:
                                ++rating4;
                                break;
                            case 5:
                                ++rating5;
                                break;
                        }

                        // When the logged user already has a review here, the add button shows a
                        // warning instead of opening the dialog.
                        if(act.user_id_logged.equals(user_rating)){
                            ratedCheck = true;
                        }

                        /*--------------------------------------------------------------------------------------------*/

                        long finalPos = pos;
                        // One more read per reviewer fetches their name; these callbacks run after
                        // this loop has finished and may return in any order, so the list order
                        // comes only from the later sort.
                        refDatabaseUser.child(user_rating).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                /* Parametro che itera per ogni utente di rating con for esterno */
                                ++children_counter;

                                String name = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_name)).getValue(String.class);
                                String surname = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_surname)).getValue(String.class);

                                /*--------------------------------------------------------------------------------------------*/

                                RatingComment new_rate = new RatingComment(timestamp, user_rating, name, surname, jobdescription_notlocalized, score, comment);
                                // Rows are added in arrival order and are not shown until the sort
                                // below calls notifyDataSetChanged.
                                arr_ratingcomment.add(new_rate);

                                /*--------------------------------------------------------------------------------------------*/
                                //Ordino il nuovo arraylist.
                                if(children_counter==finalPos){
                                    // Runs only once the count of returned lookups equals
                                    // finalPos, that is, after the last reviewer's name has
                                    // arrived. The timestamps are strings compared with o2 before
                                    // o1, which puts the newest first; strings of equal length
                                    // compare like numbers, so "200" sorts before "150".
                                    Collections.sort(arr_ratingcomment, new Comparator<RatingComment>() {
                                        @Override
                                        public int compare(RatingComment o1, RatingComment o2) {
                                            return o2.getTimestamp().compareTo(o1.getTimestamp());
                                        }
                                    }); //from new to old
                                    // Redraws the whole list once, after it is complete and
                                    // sorted.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) { }
                        });
                    }
                }

                /*--------------------------------------------------------------------------------------------*/

                //Inizializzo i contatori dei voti
                txt_ratingNrs1.setText(String.valueOf(rating1)); //voti con 1 stella
                txt_ratingNrs2.setText(String.valueOf(rating2)); //voti con 2 stelle
                txt_ratingNrs3.setText(String.valueOf(rating3)); //voti con 3 stelle
                txt_ratingNrs4.setText(String.valueOf(rating4)); //voti con 4 stelle
                txt_ratingNrs5.setText(String.valueOf(rating5)); //voti con 5 stelle


                // Total number of votes, taken from the buckets rather than from the number of
                // children.
                nr_of_rating = rating1+rating2+rating3+rating4+rating5; //numero di voti totali

                /*--------------------------------------------------------------------------------------------*/

                global_rating = total/nr_of_rating;
                // With no ratings, 0.0 divided by 0 gives NaN, which is replaced by 0.0. With
                // scores 4, 5 and 3, total is 12, nr_of_rating is 3 and global_rating is 4.0.
                if(Double.isNaN(global_rating)) global_rating = 0.0;
                // %.1f follows the default locale and may print a comma; the replace turns a value
                // of 3.666… from "3,7" into "3.7".
                txt_global_rating.setText(String.format("%.1f", global_rating).replace(',', '.') + " / 5.0");

                /*--------------------------------------------------------------------------------------------*/

                txt_nr_of_rating.setText(act.getString(R.string.AdJob_votes, nr_of_rating));

            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }
        });

        /*--------------------------------------------------------------------------------------------*/

        //Aggiungi un nuovo commento
        btn_add_rating.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {

                // Until the ratings are loaded there is no average to add to, nor a known earlier review
                if(global_rating == null) return;

                if(!ratedCheck){ //controllo che l'utente non abbia gia' lasciato un commento

                    // Inflated with no parent because the dialog supplies the container when
                    // setView is called.
                    View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_rating_addnew, null);

                    final EditText txt_rating = v.findViewById(R.id.txt_rating_comment);
                    final RatingBar ratingBar = v.findViewById(R.id.rating_bar);

                    // The positive button gets a null listener here, and its real listener is set
                    // after show(); the default handling would close the dialog on any click,
                    // while this way invalid input keeps the dialog open and shows a toast.
                    final AlertDialog alert = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog)
                            .setView(v)
                            .setPositiveButton(act.getString(R.string.General_add), null) //in realta' nullo
                            .setNegativeButton(act.getString(R.string.General_cancel), null)
                            .show();

                    // getButton returns the buttons only after show() has run, so these lookups
                    // must come after the builder's show call.
                    Button btn_ok     = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button btn_cancel = alert.getButton(AlertDialog.BUTTON_NEGATIVE);

                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            String txt = txt_rating.getText().toString();
                            float rating_score = ratingBar.getRating();

                            // A review needs a comment that is not blank and a star value above
                            // zero.
                            if(!(txt.trim().length() == 0) && rating_score > 0) {

                                // Math.round rounds halves up, so a bar value of 3.5 becomes a
                                // score of 4.
                                int score = Math.round(rating_score);
                                // Seconds since the epoch as a decimal string, which is the same
                                // form that the load's descending sort compares.
                                String timestamp = Long.valueOf(System.currentTimeMillis()/1000).toString();

                                /*--------------------------------------------------------------------------------------------*/
                                //Aggiungo score, timestamp e comment:

                                /*[R]->|user_id|->|job_description|->|logged_user_id| ...
                                ...-> child1 [timestamp] / child2 [comment] / child3 [score]*/

                                refDatabaseRating.child(user_id) //user_id è l'id di colui che possiede il lavoro [non di colui che loggato che vuole lasciare un commento]
                                        .child(jobdescription_notlocalized)
                                        .child(act.user_id_logged)
                                        .child(act.getString(R.string.FirebaseDB_rating_score))
                                        .setValue(score);
                                /*---------------------------------------------------------------------------------------------*/
                                refDatabaseRating.child(user_id)
                                        .child(jobdescription_notlocalized)
                                        .child(act.user_id_logged)
                                        .child(act.getString(R.string.FirebaseDB_rating_timestamp))
                                        .setValue(timestamp);
                                /*---------------------------------------------------------------------------------------------*/
                                refDatabaseRating.child(user_id)
                                        .child(jobdescription_notlocalized)
                                        .child(act.user_id_logged)
                                        .child(act.getString(R.string.FirebaseDB_rating_comment))
                                        .setValue(txt);

                                /*---------------------------------------------------------------------------------------------*/
                                //Lo inserisco in cima alla mia lista

                                RatingComment new_rate = new RatingComment(timestamp, act.user_id_logged, myName, mySurname, jobdescription_notlocalized, score, txt);
                                // Index 0 matches the newest-first order of the loaded list.
                                arr_ratingcomment.add(0, new_rate);
                                adapter.notifyItemInserted(0); //'onBindViewHolder' di rating_adapter si esegue automaticamente quando notifyItemInserted()

                                /*---------------------------------------------------------------------------------------------*/

                                ratedCheck = true;
                                // Adds one to the label for the new score by parsing its current
                                // text, which the rating read has set to a plain integer.
                                switch (score){
                                    case 1:
                                        int val = Integer.parseInt(txt_ratingNrs1.getText().toString());
                                        txt_ratingNrs1.setText(String.valueOf(val + 1)); //voti con 1 stella
                                        break;
                                    case 2:
                                        int val2 = Integer.parseInt(txt_ratingNrs2.getText().toString());
                                        txt_ratingNrs2.setText(String.valueOf(val2 + 1)); //voti con 2 stelle
                                        break;
                                    case 3:
                                        int val3 = Integer.parseInt(txt_ratingNrs3.getText().toString());
                                        txt_ratingNrs3.setText(String.valueOf(val3 + 1)); //voti con 3 stelle
                                        break;
                                    case 4:
                                        int val4 = Integer.parseInt(txt_ratingNrs4.getText().toString());
                                        txt_ratingNrs4.setText(String.valueOf(val4 + 1)); //voti con 4 stelle
                                        break;
                                    case 5:
                                        int val5 = Integer.parseInt(txt_ratingNrs5.getText().toString());
                                        txt_ratingNrs5.setText(String.valueOf(val5 + 1)); //voti con 5 stelle
                                        break;
                                }

                                if(Double.isNaN(global_rating)) global_rating = 0.0; //In caso non vi fosse nessuna recensione, inizializzo a 0 per evitare NaN

                                // Incremental mean that uses the count before it is increased: a
                                // mean of 4.0 over 3 votes plus a new 2 gives (12 + 2) / 4 = 3.5.
                                // The increment must come after this line.
                                global_rating = ((global_rating * nr_of_rating) + Double.valueOf(score))/(nr_of_rating+1);
                                nr_of_rating = nr_of_rating + 1;

                                /*---------------------------------------------------------------------------------------------*/

                                updateGlobalRating(user_id, jobdescription_notlocalized); // update del rating globale

                                // Prints the Double's own toString, so 3.5 shows as "3.5 / 5".
                                txt_global_rating.setText(global_rating.toString() + " / 5");
                                // Shows the new vote count through the formatted AdJob_votes
                                // string.
                                txt_nr_of_rating.setText(act.getString(R.string.AdJob_votes, nr_of_rating));

                                /*---------------------------------------------------------------------------------------------*/

                                //notifico che vi è una recensione e non ancora scontata per l'utente
                                refDatabaseNotif
                                        .child(user_id)
                                        .child(act.getString(R.string.FirebaseDB_notif_ratings))
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                // Reads the owner's ratings-notification counter
                                                // once and writes back one more, so a value of 2
                                                // becomes 3.
                                                int val = dataSnapshot.getValue(int.class);
                                                refDatabaseNotif
                                                        .child(user_id)
                                                        .child(act.getString(R.string.FirebaseDB_notif_ratings))
                                                        .setValue(val+1);
                                            }
                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) { }
                                        });

                                /*---------------------------------------------------------------------------------------------*/
                                alert.dismiss();
                            }
                            else{ //schermata di errore
                                // Shown when the comment is blank or no star is set; the dialog
                                // stays open.
                                Toast.makeText(getContext(), R.string.FRating_warning, Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    // Closes the dialog without writing anything.
                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                        }
                    });
                }
                else{ //controllo che l'utente non abbia gia' lasciato un commento
                    // Shown when ratedCheck is already true, because the logged user has reviewed
                    // this job before.
                    Toast.makeText(getContext(), R.string.FRating_warning2, Toast.LENGTH_LONG).show();
                }
            }
        });

        // The returned view is filled in later, as the Firebase callbacks return.
        return v;
    }

    /*--------------------------------------------------------------------------------------------*/
    //Funzioni

    //Aggiorna il valore ratingGlobal
    //Il primo è con riferimento a user_id che possiede il lavoro, non di colui che ha fatto un commento
    public void updateGlobalRating(String u_id, String job){

        // Recomputes the stored average from the database rather than from the on-screen values:
        // it reads the job node once, averages the scores of the children that are not prefixed
        // with "0_", and writes the average and the count back into the same node.
        refDatabaseRating.child(u_id).child(job)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        // Running sum of the scores, read as Double so that the division below is
                        // floating point.
                        Double total_rating = 0.0;
                        Double average_rating;
                        int nr = 0;

                        for(DataSnapshot ds : dataSnapshot.getChildren()){

                            //salto le chiavi con prefisso "0_"
                            if(!ds.getKey().substring(0,2).equals("0_")){
                                // Scores of 5 and 4 give a total_rating of 9.0 and an nr of 2, so
                                // the average is 4.5.
                                total_rating += ds.child(act.getString(R.string.FirebaseDB_rating_score)).getValue(Double.class);
                                nr++;
                            }
                        }

                        // When no review keys are found, the average is stored as 0.0 instead of
                        // dividing by zero.
                        if(nr != 0)
                            average_rating = total_rating / Double.valueOf(nr);
                        else
                            average_rating = 0.0;


                        // Writes the average under the rating child of the job node.
                        refDatabaseRating.child(u_id)
                                .child(job)
                                .child(act.getString(R.string.FirebaseDB_rating_rating))
                                .setValue(average_rating);

                        // Writes the review count under the nr child of the same node.
                        refDatabaseRating.child(u_id)
                                .child(job)
                                .child(act.getString(R.string.FirebaseDB_rating_nr))
                                .setValue(nr);
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) { }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the host's current_fragment_id to -1 each time this fragment starts.
        act.current_fragment_id = -1;
    }
}
