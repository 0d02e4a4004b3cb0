package com.application.lpu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import me.xdrop.fuzzywuzzy.FuzzySearch;

/**
 * Shows hints matched against a master copy by fuzzy search, sorted best match first.
 */
public class HintsAdapter extends RecyclerView.Adapter<HintsAdapter.MyViewHolder> {

    Context context;
    //Array list of object class used for populating the list through the use of an Adapter
    ArrayList<Hints> array_list;
    private ArrayList<Hints> master_array_list;
    private OnItemClickListener mListener;

    //Constructor. Here we get the data that will be used for populating the list
    public HintsAdapter(Context context, ArrayList<Hints> array_list) {
        this.context = context;
        this.array_list = array_list;
        //Below we create a new arrayList in order to keep safe the original one
        //to be sure we don't loose the data and to have a second array list to perform search
        master_array_list = new ArrayList<>();
        // Snapshot taken at construction. filter clears the caller's list, so from then on this
        // copy is the only source of hints. Items added to the caller's list later are never
        // searched.
        master_array_list.addAll(array_list);
    }

    @NonNull
    @Override
    public HintsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //Where we inflate the design and connect to the view file.
        //LayoutInflater turns the XML layout file into the corresponding view objects
        View view = LayoutInflater.from(context).inflate(R.layout.layout_hints_row, parent, false);
        return new HintsAdapter.MyViewHolder(view, mListener);
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(@NonNull final HintsAdapter.MyViewHolder holder, final int position) {
        //where we bind each single row from the ArrayList

        final Hints temp = array_list.get(position);


        final String hintText = temp.getHint();

        holder.txt_hint_row.setText(hintText);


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


    public int filter(String textRequest){
        // The query is lowercased in the default locale and trimmed. For example, "  Foo " becomes
        // "foo".
        String tempstring = textRequest.toLowerCase(Locale.getDefault()).trim();
        // Cleared first, so an empty or blank query leaves the list empty instead of showing every
        // hint.
        array_list.clear();
        if (tempstring.length() == 0) {
            array_list.clear();
        } else {
            for (int i =0; i<master_array_list.size();i++){
                String hintText = master_array_list.get(i).getHint();
                // The token-set partial ratio ignores word order and repeated words. It scores the
                // best partial overlap on a 0–100 scale.
                int similarity = FuzzySearch.tokenSetPartialRatio(tempstring,hintText);
                // Only close matches are kept: a score of 81 passes, 80 is dropped.
                if(similarity>80){
                    // A new Hints carries this query's score, so entries in the master copy are
                    // never changed.
                    Hints temphint = new Hints(master_array_list.get(i).getHintResLabel(),hintText,similarity);
                    array_list.add(temphint);
                }
            }
            //Sorting in descending by hint similarity
            Collections.sort(array_list, new Comparator<Hints>() {
                @Override
                public int compare(Hints h1, Hints h2) {
                    // Equal scores are ordered alphabetically, so ties come out in a stable order.
                    if(h2.getSimilarity()==h1.getSimilarity()){
                        return h1.getHint().compareTo(h2.getHint());
                    }
                    // A higher similarity sorts first.
                    return h2.getSimilarity() > h1.getSimilarity() ? 1:-1;
                }
            });
        }
        notifyDataSetChanged();
        // Returns the match count, which is 0 for a blank query, so the caller can react to an
        // empty result.
        return array_list.size();
    }




    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView txt_hint_row;
        ImageView hint_divider;

        public MyViewHolder(@NonNull View itemView, final OnItemClickListener listener) {
            super(itemView);

            txt_hint_row = itemView.findViewById(R.id.txt_hint_row);
            hint_divider = itemView.findViewById(R.id.hint_divider);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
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
        void OnItemClick(int position);
    }

    //Method for linking the listener with its interface
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }







}
