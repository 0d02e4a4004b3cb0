/*
 * Binds a user's list of JobList entries into a three-column grid of cards and lets the user
 * remove, reprice or add jobs while keeping a Firebase Realtime Database in step. onBindViewHolder
 * picks one of two layouts per row: a row whose description equals the AdJob_addjob string shows
 * only an add button, and every other row shows the job's name, price, rating and photo with
 * remove and edit buttons. Each button opens a dialog whose confirm handler writes under the
 * user's node and the rating node, then changes array_list and notifies the adapter. The shared
 * references refDatabase and refDatabaseRating are set when a view holder is created, and
 * array_existing_jobs, filled while binding, keeps jobs the user already has out of the add
 * dialog's choices.
 */
package com.application.lpu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class JobAdapter extends RecyclerView.Adapter<JobAdapter.MyViewHolder> {
    Context context;
    ArrayList array_list;
    private ArrayList<String> arraylist_subcategory;
    /**
     * Job keys seen while binding; every bind appends the row's description, so a key can appear
     * several times. The add dialog leaves out any subcategory listed here.
     */
    private ArrayList<String> array_existing_jobs = new ArrayList<>();
    /**
     * Starts at 0 and is set to 1 after the category spinner's first onItemSelected call, which is
     * ignored because a spinner reports its initial selection once its adapter is set; it is never
     * set back to 0.
     */
    private int listen_first_time;
    /**
     * Same one-time skip flag as listen_first_time, but for the subcategory spinner.
     */
    private int listen_first_time_bis;
    private ArrayList<String> array_category;
    private String selectedCategory;
    /**
     * Index into arraylist_subcategory chosen in the add dialog; it is reset to 0 each time that
     * dialog opens, and index 0 is the default_subcategory placeholder.
     */
    private int subcategory_position;
    /**
     * Index into R.array.currency_array, shared by the edit and add dialogs and reset to 0
     * whenever either dialog opens.
     */
    private int currency_position;
    /**
     * Comma-separated entries: field 0 is a category key, field 1 the job key used in JobList and
     * Firebase, and field 2 the name of a drawable resource.
     */
    String[] subcatArray;
    private String default_category;
    private String default_subcategory;
    /**
     * Drawable id of the most recently matched photo; a field, so it is not cleared between rows.
     */
    private int photo_id;
    /**
     * Screen width and card size are written on each bind and read again by the edit dialog.
     */
    private int width_screen;
    private int width_cardview;
    private int height_cardview;
    // Databases
    private FirebaseDatabase database;
    private DatabaseReference refDatabase;
    private DatabaseReference refDatabaseRating;
    private DatabaseReference refDatabaseJobs;

    /**
     * array_list must hold JobList objects, since onBindViewHolder casts every element. The two
     * default strings become the first entries of the add dialog's spinners and also mark "nothing
     * chosen" during validation.
     */
    public JobAdapter(Context context, ArrayList<JobList> array_list,String[] subcatArray) {
        listen_first_time = 0;
        listen_first_time_bis = 0;
        this.context = context;
        this.array_list = array_list;
        this.subcatArray = subcatArray;
        default_category = context.getString(R.string.AdJob_default_cat);
        default_subcategory = context.getString(R.string.AdJob_default_subcat);
    }

    @NonNull
    @Override
    public JobAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_jobs_list,parent,false);
        return new JobAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final JobAdapter.MyViewHolder holder, final int position) {
        JobList jobs = (JobList) array_list.get(position);
        final String UserID;
        final String JobDescription;
        final String price;
        final Double rating;
        final Integer rateNrs;
        UserID = jobs.getUserID();
        JobDescription = jobs.getJobDescription();
        // Resolves the job key to a string resource id by name. getIdentifier returns 0 when no
        // resource has that name, and getString(0) then throws, so every displayed job key must
        // name a string resource.
        final int jobId = context.getResources().getIdentifier(JobDescription, "string",context.getPackageName());
        // Collected even for the add-button row, whose description is the AdJob_addjob text.
        array_existing_jobs.add(JobDescription);
        price = jobs.getPrice();
        rating = jobs.getRating();
        rateNrs = jobs.getRateNrs();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((MainActivity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width_screen = displayMetrics.widthPixels;
        int min_margin = (int) dpTopx(context,10);
        // Fits three cards per row after eight margin widths. Example: 1080 px screen at density 3
        // gives min_margin 30, (1080 - 240) / 3 = 280 px wide and 280 * 1.5 = 420 px high.
        width_cardview = (width_screen -8*min_margin)/3;
        height_cardview = (int)(1.5*width_cardview);
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.card_job_profile_edit.getLayoutParams();
        layoutParams.width = width_cardview;
        layoutParams.height = height_cardview;
        // Left, right and bottom margins of min_margin and no top margin.
        layoutParams.setMargins(min_margin, 0, min_margin, min_margin);
        holder.card_job_profile_edit.setLayoutParams(layoutParams);

        String add_job = context.getString(R.string.AdJob_addjob);
        // Only the placeholder row created elsewhere carries the AdJob_addjob text; all real jobs
        // take this branch.
        if(!JobDescription.equals(add_job)){
            holder.layout_edit_job_profile.setVisibility(View.VISIBLE);
            holder.layout_add_job_profile.setVisibility(View.GONE);
            holder.txt_job_item.setText(context.getString(jobId));
            holder.txt_price_item.setText(price);
            // rating is unboxed here, so a real job row needs a non-null rating.
            holder.ratingBar.setRating(rating.floatValue());
            holder.txt_ratingnrs_item.setText(context.getString((R.string.AdJob_votes),rateNrs));
            // The job key makes the transition name unique per card, provided each key appears
            // once in the list.
            holder.card_job_profile_edit.setTransitionName("trans_" + JobDescription);
            // Linear scan of subcatArray for the entry whose field 1 equals this job key; the
            // first match loads its drawable and ends the scan, and without a match no new image
            // is requested.
            for(int i=0; i < subcatArray.length; i++){
                String JobSub = subcatArray[i].split(",")[1];
                String PhotoSub = subcatArray[i].split(",")[2];
                if(JobSub.equals(JobDescription)){
                    photo_id = context.getResources().getIdentifier(PhotoSub,"drawable",context.getPackageName());
                    // Picasso decodes the drawable at exactly the card size and crops the centre
                    // to fill it.
                    Picasso.with(context).load(photo_id).noFade().resize(width_cardview, height_cardview).centerCrop().into(holder.img_category);
                    break;
                }
            }
            // Copied into a final local so the edit dialog of this row uses the photo found for
            // this row, not whatever a later bind leaves in photo_id.
            final int row_photo_id = photo_id;
            // Remove asks for confirmation in a dialog; only the positive button changes anything.
            holder.btn_remove_job.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Show an alert to confirm your choice
                    View view_remove = LayoutInflater.from(context).inflate(R.layout.layout_job_remove, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
                    builder.setView(view_remove).setPositiveButton(context.getString(R.string.General_Yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Update layout and firebase

                            // Remove job from array and layout, and offer it again in the add dialog
                            array_list.remove(position);
                            // removeAll drops every copy the repeated binds added, so the key is
                            // offered again in the add dialog.
                            array_existing_jobs.removeAll(Arrays.asList(JobDescription));
                            notifyDataSetChanged();

                            // Remove job from firebase
                            database = FirebaseDatabase.getInstance();
                            refDatabase = database.getReference(context.getString(R.string.FirebaseDB_user));
                            refDatabaseRating = database.getReference(context.getString(R.string.FirebaseDB_rating));
                            // Writing null deletes the job entry under the user's jobs node.
                            refDatabase.child(UserID).child(context.getString(R.string.FirebaseDB_user_jobs)).child(JobDescription).setValue(null);
                            // Reads the job's rating node once and writes null to each child; a
                            // Realtime Database node with no children no longer exists, so the
                            // node disappears too.
                            refDatabaseRating.child(UserID).child(JobDescription).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    for(DataSnapshot ds : snapshot.getChildren()){
                                        refDatabaseRating.child(UserID).child(JobDescription).child(ds.getKey()).setValue(null);
                                    }
                                }

                                // A cancelled read is ignored, leaving the rating children in
                                // place.
                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });
                        }
                    })
                            .setNegativeButton(context.getString(R.string.General_No), new DialogInterface.OnClickListener() {
                                // No action; the dialog dismisses itself on either button.
                                public void onClick(DialogInterface dialog, int which) {}
                            });
                    builder.show();

                }
            });
            // Edit opens a dialog to set a new price and currency for this job, keeping its key.
            holder.btn_edit_job.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view_editJob = LayoutInflater.from(context).inflate(R.layout.layout_job_edit, null);
                    final EditText txt_price_editItem = view_editJob.findViewById(R.id.txt_price_editItem);
                    TextView jobText = view_editJob.findViewById(R.id.txt_job_editItem);
                    Spinner spinner = view_editJob.findViewById(R.id.spinner_currency_edit);
                    ImageButton btn_confirm = view_editJob.findViewById(R.id.btn_confirm_edit);
                    ImageButton btn_cancel = view_editJob.findViewById(R.id.btn_cancel_edit);
                    CardView subcategoryCard = view_editJob.findViewById(R.id.card_subcategory_edit);
                    ImageView jobImage = view_editJob.findViewById(R.id.img_job_edit);

                    // Adapt image to screen size
                    int margin_30 = (int) dpTopx(context,30);
                    // Example: 1080 px screen at density 3 gives margin_30 90 and a 1080 - 180 =
                    // 900 px wide card, 900 * 3 / 4 = 675 px high.
                    int width_bigcardview = width_screen - 2*margin_30;
                    int height_bigcardview = (int)(3.0*width_bigcardview/4.0);
                    RelativeLayout.LayoutParams bigCardLayoutParams = (RelativeLayout.LayoutParams) subcategoryCard.getLayoutParams();
                    bigCardLayoutParams.width = width_bigcardview;
                    bigCardLayoutParams.height = height_bigcardview;
                    subcategoryCard.setLayoutParams(bigCardLayoutParams);

                    // Adapt currency spinner
                    String[] arr_currency = context.getResources().getStringArray(R.array.currency_array);
                    ArrayList<String> arraylist_currency = new ArrayList<>(Arrays.asList(arr_currency));
                    SpinnerAdapter SA_currency = new SpinnerAdapter(context, arraylist_currency, false);
                    spinner.setAdapter(SA_currency);
                    // The spinner always starts at the first currency, not at the currency the job
                    // currently has.
                    currency_position = 0;
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Only stored here; the confirm button reads it to pick the currency
                            // string.
                            currency_position = position;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    // Setting selection 0 here matches the reset above.
                    spinner.setSelection(currency_position);
                    jobText.setText(context.getString(jobId));
                    // With a 900 px card the photo is decoded at 450 x 675 px. The dialog is built
                    // inside onSuccess, so it appears only after the image has loaded.
                    Picasso.with(context).load(row_photo_id).noFade().noPlaceholder().resize(width_bigcardview/2, 3*width_bigcardview/4).centerCrop().into(jobImage, new Callback() {
                        @Override
                        public void onSuccess() {

                            // Build and show the alert dialog
                            final AlertDialog alert_confirmEdit = new AlertDialog.Builder(context, R.style.CustomAlertDialog_Transparent).setView(view_editJob).show();

                            btn_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Get inputs
                                    String txt_price = txt_price_editItem.getText().toString();
                                    // The stored value is the typed price and the chosen currency
                                    // joined by one space; Firebase and the card text get the same
                                    // string, so the list shows the new price without a reload.
                                    String txt_currency = arr_currency[currency_position];

                                    // Update Firebase
                                    refDatabase.child(UserID).child(context.getString(R.string.FirebaseDB_user_jobs)).child(JobDescription).setValue(txt_price + " " + txt_currency);

                                    // Update layout
                                    holder.txt_price_item.setText(txt_price + " " + txt_currency);

                                    // Close the dialog
                                    alert_confirmEdit.dismiss();

                                }
                            });

                            // Cancel closes the dialog without writing anything.
                            btn_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alert_confirmEdit.cancel();
                                }
                            });
                            
                        }
                        // A failed load does nothing, so the edit dialog is not shown in that
                        // case.
                        @Override
                        public void onError() {
                        }
                    });
                }
            });
        }else{

            // The add row hides the job details and only offers the add button.
            holder.layout_edit_job_profile.setVisibility(View.GONE);
            holder.layout_add_job_profile.setVisibility(View.VISIBLE);
            // Add builds a dialog with price, currency, category and subcategory fields; the
            // chosen subcategory becomes the new job key.
            holder.btn_add_job.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Create and show alert dialog
                    View view_addJob = LayoutInflater.from(context).inflate(R.layout.layout_job_add, null);
                    final EditText txt_price_addItem = view_addJob.findViewById(R.id.txt_price_addItem);
                    Spinner spinner = view_addJob.findViewById(R.id.spinner_currency_add);

                    // Create adapter for currency spinner
                    String[] arr_currency = context.getResources().getStringArray(R.array.currency_array);
                    ArrayList<String> arraylist_currency = new ArrayList<>(Arrays.asList(arr_currency));
                    SpinnerAdapter SA_currency = new SpinnerAdapter(context, arraylist_currency, false);
                    spinner.setAdapter(SA_currency);
                    // All dialog state lives in adapter fields, so it is reset here before each
                    // dialog opens.
                    currency_position = 0;
                    subcategory_position = 0;
                    selectedCategory = default_category;
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            currency_position = position;
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    Spinner spinner_category = view_addJob.findViewById(R.id.spinner_category);
                    final Spinner spinner_subcategory = view_addJob.findViewById(R.id.spinner_subcategory);
                    // The subcategory spinner stays hidden and disabled until a real category is
                    // chosen.
                    spinner_subcategory.setVisibility(View.INVISIBLE);
                    spinner_subcategory.setEnabled(false);

                    // Adapt category spinner
                    array_category = new ArrayList<>();
                    Collections.addAll(array_category, context.getResources().getStringArray(R.array.job_categ));
                    // The placeholder is inserted at index 0, so index 0 always means no category
                    // chosen.
                    array_category.add(0, default_category);
                    SpinnerAdapter SA_category = new SpinnerAdapter(context, array_category, true);
                    spinner_category.setAdapter(SA_category);
                    spinner_category.setSelection(0);
                    spinner_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Skips only the very first callback; later dialogs react to their
                            // initial selection as well, which re-selecting the placeholder
                            // handles by hiding the subcategory spinner.
                            if (listen_first_time != 0) {
                                // Category array entries may carry more comma-separated fields;
                                // only field 0, the key, is compared with subcatArray.
                                selectedCategory = array_category.get(position).split(",")[0];
                                if (!selectedCategory.equals(default_category)) {
                                    spinner_subcategory.setVisibility(View.VISIBLE);
                                    spinner_subcategory.setEnabled(true);
                                    arraylist_subcategory = new ArrayList<>();

                                    String keyCat;
                                    String subcategory;
                                    // Keeps subcategories of the chosen category that the user
                                    // does not already have, in subcatArray order.
                                    for (int i = 0; i < subcatArray.length; i++) {
                                        keyCat = subcatArray[i].split(",")[0];
                                        subcategory = subcatArray[i].split(",")[1];
                                        if (keyCat.equals(selectedCategory)) {
                                            if(!array_existing_jobs.contains(subcategory)){
                                                arraylist_subcategory.add(subcategory);
                                            }
                                        }
                                    }
                                    // Placeholder at index 0 so the user must make an explicit
                                    // choice.
                                    arraylist_subcategory.add(0, default_subcategory);

                                    SpinnerAdapter SA_subcategory = new SpinnerAdapter(context, arraylist_subcategory, true);
                                    spinner_subcategory.setAdapter(SA_subcategory);
                                    // Re-selects the placeholder, so subcategory_position becomes
                                    // 0 once the listener is past its first-call skip.
                                    spinner_subcategory.setSelection(0);
                                }else{
                                    // Going back to the placeholder category hides the subcategory
                                    // again; validation rejects it because selectedCategory is the
                                    // default.
                                    spinner_subcategory.setVisibility(View.INVISIBLE);
                                    spinner_subcategory.setEnabled(false);
                                }
                            }
                            listen_first_time = 1;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    spinner_subcategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Ignores the first subcategory callback; subcategory_position is
                            // already 0 at that point.
                            if(listen_first_time_bis != 0){
                                subcategory_position = position;
                            }
                            listen_first_time_bis = 1;
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    // Build and show the alert dialog
                    final AlertDialog alert_addJob = new AlertDialog.Builder(context, R.style.CustomAlertDialog)
                            .setView(view_addJob)
                            .setPositiveButton(context.getString(R.string.General_add), null)
                            .setNegativeButton(context.getString((R.string.General_cancel)), null)
                            .show();

                    // The builder gets null listeners and the real one is attached after show(),
                    // because getButton only returns the button once the dialog is shown; this way
                    // a click that fails validation keeps the dialog open.
                    alert_addJob.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Get inputs
                            String txt_price = txt_price_addItem.getText().toString();
                            // currency_position indexes the same currency_array the spinner was
                            // built from.
                            String txt_currency = arr_currency[currency_position];
                            String keySub = default_subcategory;
                            // arraylist_subcategory stays null until a category is chosen for the
                            // first time; until then keySub stays the placeholder and validation
                            // fails.
                            if(arraylist_subcategory != null){
                                keySub = arraylist_subcategory.get(subcategory_position);
                            }

                            // Check if the input data is correct
                            if (keySub.equals(default_subcategory) | txt_price.equals("") | selectedCategory.equals(default_category) ) {
                                // Reached when the subcategory or category is still its
                                // placeholder or the price is empty; all three tests run because |
                                // does not short-circuit.
                                Toast.makeText(context, R.string.AdJob_missinginfo, Toast.LENGTH_LONG).show();
                            } else {
                                // Show the new job in the list and update firebase

                                // Firebase
                                refDatabase.child(UserID).child(context.getString(R.string.FirebaseDB_user_jobs)).child(keySub).setValue(txt_price+" "+txt_currency);
                                // The new job starts with a rating of 0 and a vote count of 0 in
                                // the rating node, matching the JobList created below.
                                refDatabaseRating.child(UserID).child(keySub).child(context.getString(R.string.FirebaseDB_rating_rating)).setValue(0);
                                refDatabaseRating.child(UserID).child(keySub).child(context.getString(R.string.FirebaseDB_rating_nr)).setValue(0);

                                // Layout
                                JobList jobs_new = new JobList(UserID,keySub,(txt_price+" "+txt_currency),0.00,0);
                                // Appended at the end of the list; with three rows before the add,
                                // size becomes 4 and notifyItemInserted gets index 3. Binding it
                                // adds its key to array_existing_jobs.
                                array_list.add(jobs_new);
                                notifyItemInserted(array_list.size() - 1);

                                // Close the dialog
                                alert_addJob.dismiss();
                            }
                        }
                    });

                    // Cancel closes the dialog without writing anything.
                    alert_addJob.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert_addJob.cancel();
                        }
                    });

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return array_list.size();
    }

    /**
     * Holds both layouts of a card, the job details and the add button; onBindViewHolder shows one
     * and hides the other.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txt_job_item , txt_price_item , txt_ratingnrs_item;
        RelativeLayout layout_edit_job_profile , layout_add_job_profile;
        ImageButton btn_remove_job, btn_edit_job , btn_add_job;
        RatingBar ratingBar;
        CardView card_job_profile_edit;
        ImageView img_category;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_job_item = itemView.findViewById(R.id.txt_job_item_profile_edit);
            txt_price_item = itemView.findViewById(R.id.txt_price_item_profile_edit);
            txt_ratingnrs_item = itemView.findViewById(R.id.txt_ratingnrs_item_profile_edit);
            btn_remove_job = itemView.findViewById(R.id.btn_remove_job);
            btn_edit_job = itemView.findViewById(R.id.btn_edit_job);
            layout_edit_job_profile = itemView.findViewById(R.id.layout_edit_job);
            layout_add_job_profile = itemView.findViewById(R.id.layout_button_add_job);
            card_job_profile_edit = itemView.findViewById(R.id.card_job_profile_edit);
            img_category = itemView.findViewById(R.id.img_job_profile_edit);
            ratingBar = itemView.findViewById((R.id.rating_bar_profile_edit));
            btn_add_job = itemView.findViewById(R.id.btn_add_job_profile);

            // Creating a holder also sets the adapter's shared database references, so they exist
            // before any button on a bound row can run.
            database = FirebaseDatabase.getInstance();
            refDatabase = database.getReference(context.getString(R.string.FirebaseDB_user));
            refDatabaseRating = database.getReference(context.getString(R.string.FirebaseDB_rating));
            refDatabaseJobs = database.getReference(context.getString(R.string.FirebaseDB_jobs));
        }

        /**
         * Does nothing; clicks are handled by the button listeners set in onBindViewHolder.
         */
        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Converts dp to pixels using the screen density; 10 dp at density 3 is 30 px.
     */
    public float dpTopx(Context context, float dp){
        return dp * context.getResources().getDisplayMetrics().density;
    }

}
