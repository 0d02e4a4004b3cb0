/*
 * Picks a row kind from each entry's user ID, inflates the matching layout and binds data only to
 * user rows. Ad rows request an ad once, when their holder is created, and loading rows show a
 * fixed layout. createUserHolder and bindUser are the two hooks UsersResultsAdapterInfScroll
 * overrides to show a different user row, while listenTo wires taps for either kind of user
 * holder. Distances are multiplied by unitFactor and labelled with unit before display.
 */
package com.application.lpu;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Paged list of users offering a job. Three row kinds, as the fragments fill the list: a user, an
 * ad row (user id AD_ITEM) and the loading row (the empty UsersFound, added while isLoadingAdded).
 */
public class UsersFoundAdapterInfScroll extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int ITEM_USER = 0, ITEM_AD = 1, ITEM_LOADING = 2;

    Context context;
    ArrayList<UsersFound> array_list;
    /**
     * The multiplier applied to every distance, and the label printed after it; both are fixed at
     * construction.
     */
    private float unitFactor;
    private String unit;
    /**
     * Not read by the adapter itself.
     */
    public boolean isLoadingAdded;
    OnItemClickListener mListener;

    public UsersFoundAdapterInfScroll(Context context, ArrayList<UsersFound> array_list, float unitFactor, String unit) {
        this.context = context;
        this.array_list = array_list;
        this.unitFactor = unitFactor;
        this.unit = unit;
    }

    @Override
    public int getItemViewType(int position) {
        String userID = array_list.get(position).getUserID();
        // A null user ID marks the loading row, so it is checked before equals. Any ID other than
        // AD_ITEM is a user.
        if (userID == null) return ITEM_LOADING;
        return userID.equals("AD_ITEM") ? ITEM_AD : ITEM_USER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == ITEM_AD) {
            View view = inflater.inflate(R.layout.layout_ad_row, parent, false);
            AdView adView = view.findViewById(R.id.adView_row);
            // The ad is requested here rather than in binding, so a recycled ad holder keeps the
            // ad it has already loaded.
            adView.loadAd(new AdRequest.Builder().build());
            // ViewHolder is abstract, hence the empty anonymous subclass for rows that hold no
            // fields.
            return new RecyclerView.ViewHolder(view) {};
        }
        if (viewType == ITEM_LOADING) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.layout_loading_row, parent, false)) {};
        }
        return createUserHolder(inflater, parent);
    }

    RecyclerView.ViewHolder createUserHolder(LayoutInflater inflater, ViewGroup parent) {
        return new UserViewHolder(inflater.inflate(R.layout.layout_users_found_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Ad and loading rows carry no data, so only user rows are bound.
        if (getItemViewType(position) == ITEM_USER) bindUser(holder, array_list.get(position));
    }

    void bindUser(RecyclerView.ViewHolder viewHolder, UsersFound user) {
        UserViewHolder holder = (UserViewHolder) viewHolder;
        holder.txt_namesurname.setText(user.getName() + " " + user.getSurname());
        holder.txt_city.setText(user.getCity());
        // A distance of 3.0 with a unitFactor of 0.5 and unit u gives 1.5 u. The default locale
        // picks the decimal separator, so it may read 1,5 u.
        holder.txt_distance.setText(String.format(Locale.getDefault(), "%.1f %s", user.getDistance() * unitFactor, unit));
        holder.txt_price.setText(user.getPrice());
        // A missing rating shows as 0 stars.
        holder.rating_bar.setRating(user.getRating() == null ? 0 : user.getRating().floatValue());
        holder.txt_ratingnrs.setText(context.getString(R.string.AdJob_votes, user.getRatingNrs()));
        loadPicture(user.getPhotopath(), holder.img_profile);
    }

    void loadPicture(String photopath, CircleImageView view) {
        if (photopath != null) {
            Picasso.with(context).load(Uri.parse(photopath)).placeholder(R.drawable.omino_sconosciuto).into(view);
        } else {
            view.setImageResource(R.drawable.omino_sconosciuto);
        }
    }

    @Override
    public int getItemCount() {
        return array_list.size();
    }

    /** Taps on user rows report their position. */
    void listenTo(final RecyclerView.ViewHolder holder) {
        // mListener is read at tap time, so a listener set after rows exist still receives their
        // taps. Only user holders call this method, so ad and loading rows ignore taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position also counts ad and loading rows, so it indexes array_list, not the
                // users alone. NO_POSITION (-1) during removal is dropped.
                int position = holder.getAdapterPosition();
                if (mListener != null && position != RecyclerView.NO_POSITION) {
                    mListener.OnItemClick(position);
                }
            }
        });
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        CircleImageView img_profile;
        TextView txt_namesurname, txt_city, txt_distance, txt_price, txt_ratingnrs;
        RatingBar rating_bar;

        UserViewHolder(@NonNull View itemView) {
            super(itemView);
            img_profile = itemView.findViewById(R.id.img_user_row);
            txt_namesurname = itemView.findViewById(R.id.txt_namesurname_row);
            txt_city = itemView.findViewById(R.id.txt_city_row);
            txt_distance = itemView.findViewById(R.id.txt_distance_row);
            txt_price = itemView.findViewById(R.id.txt_price_row);
            txt_ratingnrs = itemView.findViewById(R.id.txt_ratingnrs_row);
            rating_bar = itemView.findViewById(R.id.rating_bar_row);
            listenTo(this);
        }
    }

    public interface OnItemClickListener {
        void OnItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
}
