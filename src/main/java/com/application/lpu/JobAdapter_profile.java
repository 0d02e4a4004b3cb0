/*
 * Shows a read-only grid of JobList entries as cards with the job's name, price, rating, vote
 * count and photo, and reports card taps by adapter position to an OnItemClickListener. Each bind
 * sizes the card for three columns from the screen width and looks up the job's photo in
 * subcatArray. The listener must be set with setOnItemClickListener before view holders are
 * created, because each holder keeps the listener it was given when it was built.
 */
package com.application.lpu;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class JobAdapter_profile extends RecyclerView.Adapter<JobAdapter_profile.myViewHolder> {
    Context context;
    ArrayList array_list;
    String[] subcatArray;
    private int width_screen;
    private int width_cardview;
    private int height_cardview;
    /**
     * Passed to each view holder at creation; holders built while it is null never report clicks.
     */
    private OnItemClickListener mListener;
    public interface OnItemClickListener {
        void OnItemClick(int position);
    }

    public JobAdapter_profile(Context context, ArrayList<JobList> array_list, String[] subcatArray) {
        this.context = context;
        this.array_list = array_list;
        this.subcatArray = subcatArray;
    }

    @NonNull
    @Override
    public myViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(context).inflate(R.layout.layout_jobs_list_profile,parent,false);
        // mListener is read now, so a listener set later reaches only holders created afterwards.
        return new myViewHolder(view,mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull myViewHolder holder, int position) {
        JobList jobs = (JobList) array_list.get(position);
        String JobDescription = jobs.getJobDescription();
        int JobID = context.getResources().getIdentifier(JobDescription, "string",context.getPackageName());
        String price = jobs.getPrice();
        Double rating = jobs.getRating();
        Integer rateNrs = jobs.getRateNrs();
        // A missing rating is shown as zero stars instead of failing on unboxing.
        if(rating == null){ rating = 0.00;}
        // The job key must name a string resource; getIdentifier returns 0 otherwise and getString
        // then throws.
        holder.txt_job_item.setText(context.getString(JobID));
        holder.txt_price_item.setText(price);
        holder.ratingBar.setRating(rating.floatValue());
        holder.txt_ratingnrs_item.setText(context.getString((R.string.AdJob_votes),rateNrs));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((MainActivity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width_screen = displayMetrics.widthPixels;
        int min_margin = (int) dpTopx(context,10);
        // Example: 1080 px screen at density 3 gives min_margin 30, (1080 - 240) / 3 = 280 px wide
        // and 420 px high.
        width_cardview = (width_screen -8*min_margin)/3;
        height_cardview = (int)(1.5*width_cardview);
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.card_job_profile.getLayoutParams();
        layoutParams.width = width_cardview;
        layoutParams.height = height_cardview;
        layoutParams.setMargins(min_margin, 0, min_margin, min_margin);
        holder.card_job_profile.setLayoutParams(layoutParams);

        // No matching entry means no image is loaded into this card, and a recycled card shows none.
        Picasso.with(context).cancelRequest(holder.img_category);
        holder.img_category.setImageDrawable(null);
        // Uses the first entry whose field 1 equals the job key; field 2 names the drawable.
        for (int i = 0; i<subcatArray.length; i++){
            String JobSub = subcatArray[i].split(",")[1];
            String PhotoSub = subcatArray[i].split(",")[2];
            if (JobSub.equals(JobDescription)){
                int photo_id = context.getResources().getIdentifier(PhotoSub,"drawable",context.getPackageName());
                Picasso.with(context).load(photo_id).noFade().resize(width_cardview, height_cardview).centerCrop().into(holder.img_category);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return array_list.size();
    }

    public class myViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txt_job_item, txt_price_item, txt_ratingnrs_item;
        RatingBar ratingBar;
        ImageView img_category;
        CardView card_job_profile;

        public myViewHolder(@NonNull View itemView , OnItemClickListener listener) {
            super(itemView);
            txt_job_item = itemView.findViewById(R.id.txt_job_item_profile);
            txt_price_item = itemView.findViewById(R.id.txt_price_item_profile);
            ratingBar = itemView.findViewById((R.id.rating_bar_profile));
            txt_ratingnrs_item = itemView.findViewById(R.id.txt_ratingnrs_item_profile);
            img_category = itemView.findViewById(R.id.img_job_profile);
            card_job_profile = itemView.findViewById(R.id.card_job_profile);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored when no listener was given to this holder.
                    if(listener != null){
                        int position = getAdapterPosition();
                        // NO_POSITION means the item was removed or the data is being updated, so
                        // there is no position to report.
                        if(position != RecyclerView.NO_POSITION){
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
    /**
     * Must be called before the RecyclerView creates its holders to take effect on them.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }
    /**
     * Converts dp to pixels using the screen density; 10 dp at density 2 is 20 px.
     */
    public float dpTopx(Context context, float dp){
        return dp * context.getResources().getDisplayMetrics().density;
    }

}
