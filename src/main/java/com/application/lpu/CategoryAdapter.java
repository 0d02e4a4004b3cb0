/*
 * Binds each Category of the list to a banner row of fixed height. Its name is looked up as a
 * string resource and its photopath as a drawable, and Picasso loads the picture. A tap reports
 * the row's adapter position to the listener set on the adapter. Each holder receives that
 * listener when it is created, so the listener has to be set before the list first lays out rows.
 */
package com.application.lpu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One banner row per category, of the given height: the category's picture and name. The row
 * views carry the transition names that HomeChildFragment gives its own views.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {

    Context context;
    ArrayList<Category> array_list;
    int bannerHeight;
    private OnItemClickListener mListener;

    public CategoryAdapter(Context context, ArrayList<Category> array_list, int bannerHeight) {
        this.context = context;
        this.array_list = array_list;
        this.bannerHeight = bannerHeight;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_category_row, parent, false);
        // Every row gets the same height when it is created; recycled rows keep it, so binding
        // never sets it again.
        view.getLayoutParams().height = bannerHeight;
        return new MyViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Category category = array_list.get(position);
        String key = category.getCategoryName();
        // getIdentifier returns 0 when no resource has that name, so every category name and
        // photopath must match an existing string and drawable.
        int nameId = context.getResources().getIdentifier(key, "string", context.getPackageName());
        int imgId = context.getResources().getIdentifier(category.getCategoryPhotopath(), "drawable", context.getPackageName());

        holder.txt_banner_category.setText(context.getString(nameId));
        // For a category named cat_a the views are named trans_txt_cat_a and trans_img_cat_a, so
        // each row's names stay unique as long as category names are.
        holder.txt_banner_category.setTransitionName("trans_txt_" + key);
        holder.img_banner_category.setTransitionName("trans_img_" + key);
        Picasso.with(context).load(imgId).noFade().fit().centerCrop().into(holder.img_banner_category);
    }

    @Override
    public int getItemCount() {
        return array_list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_banner_category;
        TextView txt_banner_category;

        public MyViewHolder(@NonNull View itemView, final OnItemClickListener listener) {
            super(itemView);
            img_banner_category = itemView.findViewById(R.id.img_banner_category);
            txt_banner_category = itemView.findViewById(R.id.txt_banner_category);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        // NO_POSITION is -1, which happens while the row is being removed; it is
                        // not an index into the list.
                        if (position != RecyclerView.NO_POSITION) {
                            listener.OnItemClick(position);
                        }
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void OnItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
}
