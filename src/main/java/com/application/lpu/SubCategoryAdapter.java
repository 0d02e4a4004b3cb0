/*
 * Shows Category items as subcategory cards in a RecyclerView. Each bind looks up the item's name
 * as a string resource and its photo path as a drawable resource, sizes the card by the item's
 * big-picture flag, and loads the image with Picasso. Clicks go to the listener set through
 * setOnItemClickListener, which each holder captures when it is created.
 */
package com.application.lpu;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.MyViewHolder> {

    Context context;
    /**
     * Raw list whose elements must all be Category, because onBindViewHolder casts each one.
     */
    ArrayList array_list;
    /**
     * Overwritten on every bind, so it only holds the flag of the item bound most recently.
     */
    int flag_big_picture;
    /**
     * Handed to each holder at creation, so it must be set before holders are built to reach them.
     */
    private OnItemClickListener mListener;

    public SubCategoryAdapter(Context context, ArrayList<Category> array_list) {
        this.context = context;
        this.array_list = array_list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.card_view_subcategories, parent, false);
        return new MyViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Recover objects
        Category subcategory = (Category) array_list.get(position);

        // Recover name, image path and their resource IDs
        String subcat_name = subcategory.getSubcategoryName();
        String imgPath = subcategory.getSubcategoryPhotopath();
        // getIdentifier returns 0 when no resource has that name. The name then resolves through
        // getString and the drawable through Picasso.
        int resId = context.getResources().getIdentifier(subcat_name, "string", context.getPackageName());
        int imgResId = context.getResources().getIdentifier(imgPath, "drawable", context.getPackageName());

        // Set card view dimension depending on the relative size of the picture
        int big_height, big_width, smaller_height, smaller_width;
        flag_big_picture = subcategory.getFlag_big_picture();
        // A flag of 1 gives a 120 by 180 dp card and anything else gives 100 by 150 dp. For
        // example, at density 2.0 a big card is 240 by 360 px. Both branches set the size, because
        // a recycled view may still carry the other size.
        if (flag_big_picture == 1) {
            big_height = (int) dpTopx(context, 180);
            big_width = (int) dpTopx(context, 120);
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.width = big_width;
            layoutParams.height = big_height;
            holder.itemView.setLayoutParams(layoutParams);
        } else {
            smaller_height = (int) dpTopx(context, 150);
            smaller_width = (int) dpTopx(context, 100);
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.width = smaller_width;
            layoutParams.height = smaller_height;
            holder.itemView.setLayoutParams(layoutParams);
        }

        //Set name of the category and the image profile
        holder.txt_banner_category.setText(context.getString(resId));
        // The image is always decoded at the big card size, whatever the card size, and centerCrop
        // fills the view.
        big_height = (int) dpTopx(context, 180);
        big_width =(int) dpTopx(context, 120);
        Picasso.with(context).load(imgResId).noFade().noPlaceholder().resize(big_width, big_height).centerCrop().into(holder.img_banner_category);

    }

    @Override
    public int getItemCount() {
        return array_list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txt_banner_category;
        ImageView img_banner_category;
        CardView cardView;

        public MyViewHolder(View view, OnItemClickListener listener) {
            super(view);
            txt_banner_category = view.findViewById(R.id.txt_name_category);
            img_banner_category = view.findViewById(R.id.img_category);
            cardView = view.findViewById(R.id.card_subcategory);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null) {
                        // The position can be NO_POSITION while the item is being removed or laid
                        // out, and such clicks are dropped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.OnItemClick(position);
                        }
                    }
                }
            });
        }

        /**
         * Left empty; clicks are handled by the listener set in the constructor.
         */
        @Override
        public void onClick(View v) {

        }

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void OnItemClick(int position);
    }

    /**
     * Multiplies dp by the screen density, so 100 dp at density 3.0 is 300 px. Callers cast the
     * result to int, dropping any fraction.
     */
    public float dpTopx(Context context, float dp) {
        Resources r = context.getResources();
        return (dp * r.getDisplayMetrics().density);
    }

}
