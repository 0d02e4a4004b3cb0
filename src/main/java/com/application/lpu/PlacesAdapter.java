/*
 * Binds a list of MyPlaces search results to rows that show the city on one line and "area,
 * country" on the next. Each city and country name is looked up under the chosen language key
 * first, then under "default", and the not-found string resource is kept if both lookups fail. A
 * row tap reaches the registered OnItemClickListener with the row's current adapter position. Each
 * holder captures mListener when onCreateViewHolder builds it, so setOnItemClickListener must be
 * called before the RecyclerView creates its rows, or those rows keep the earlier (possibly null)
 * listener.
 */
package com.application.lpu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.MyViewHolder>{

    Context context;
    ArrayList array_list;
    String myLanguage;

    /**
     * Read only in onCreateViewHolder, so changing it later affects only holders created after the
     * change.
     */
    private PlacesAdapter.OnItemClickListener mListener;

    public interface OnItemClickListener {
        void OnItemClick(int position);
    }

    public PlacesAdapter(Context context, ArrayList<MyPlaces> array_list, String myLanguage) {
        this.context = context;
        this.array_list = array_list;
        this.myLanguage = myLanguage;
    }

    @Override
    public PlacesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_places_row, parent, false);
        return new PlacesAdapter.MyViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(final PlacesAdapter.MyViewHolder holder, final int position) {

        // UI ottimizzata per i risultati della ricerca provenienti da ALGOLIA

        MyPlaces myPlaces = (MyPlaces) array_list.get(position);

        JSONObject city = myPlaces.getCity();
        String area = myPlaces.getArea();
        JSONObject country = myPlaces.getCountry();

        // Both names start as the not-found text, so a failed lookup in either try block leaves a
        // readable placeholder rather than an empty field.
        String city_string = context.getString(R.string.Algolia_notfound);
        String country_string = context.getString(R.string.Algolia_notfound);

        try {
            // The city value is a JSON array per language and only its first element is shown,
            // e.g. {"en":["Rome","Roma"]} with language "en" gives "Rome".
            city_string = city.getJSONArray(myLanguage).getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                city_string = city.getJSONArray("default").getString(0);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }

        try {
            // Unlike the city, the country value is a plain string per language key.
            country_string = country.getString(myLanguage);
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                country_string = country.getString("default");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }

        holder.txt_city.setText(city_string);
        holder.txt_area_country.setText(area + ", " + country_string);

        // Every row except the last shows a divider, e.g. with 3 places rows 0 and 1 show it and
        // row 2 hides it.
        if(position < (array_list.size()-1)){
            holder.places_divider.setVisibility(View.VISIBLE);
        } else {
            holder.places_divider.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return array_list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txt_city;
        TextView txt_area_country;
        ImageView places_divider;

        public MyViewHolder(View itemView, final PlacesAdapter.OnItemClickListener listener) {
            super(itemView);

            txt_city = itemView.findViewById(R.id.txt_place_city);
            txt_area_country = itemView.findViewById(R.id.txt_place_area_country);
            places_divider = itemView.findViewById(R.id.places_divider);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        // NO_POSITION is returned while the item is being removed or the adapter
                        // has pending changes, so such taps are dropped.
                        if (position != RecyclerView.NO_POSITION) {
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

    public void setOnItemClickListener(PlacesAdapter.OnItemClickListener listener) {
        mListener = listener;
    }
}
