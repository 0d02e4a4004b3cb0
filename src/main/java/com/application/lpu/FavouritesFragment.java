package com.application.lpu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Shows the logged-in user's favourites. It reads the favourite IDs once, then fetches each of
 * those users to build the rows.
 */
public class FavouritesFragment extends Fragment {
    private RecyclerView List_UsersFound;
    private TextView txt_nofav;
    private String Name, Surname, Profile_pic, City, Country;
    private ImageView Img_top_bar;
    private String myuserID;
    private DatabaseReference refDatabaseUser;
    private FirebaseDatabase database;
    private long children_counter;
    public MainActivity act;

    private AdView adView1;


    public FavouritesFragment() { // required empty constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken in onCreate so every later callback can reach MainActivity. The cast requires this
        // fragment to be hosted by MainActivity.
        act = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite, container, false);

        //isReturnedToLevelZero . When we go back using hardware back buttons we set this variable to true
        // if not we get a false, here we set again to true in order to reset the back actions so to push the
        // fragment in the stack and pop from the stack before putting in the stack the new fragment.
        // This is used to avoid to have in the stack the selected fragments
        act.isReturnedToLevelZero = true;


        adView1 = view.findViewById(R.id.adView1);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView1.loadAd(adRequest);


        //Setting list view for the result of the search
        List_UsersFound = view.findViewById(R.id.list_users_found_fav);
        Img_top_bar = view.findViewById(R.id.img_bar_fav);
        //When no users are found a text is shown on screen
        txt_nofav = view.findViewById(R.id.txt_users_found_fav);
        // The empty-state text starts visible. It is hidden only when the favourites snapshot has
        // at least one child, so with no favourites it stays.
        txt_nofav.setVisibility(View.VISIBLE);



        //Set what is the current fragment to avoid to empty the queue
        //when using the back button on the custom hardware.
        act.current_fragment_id = R.id.nav_fav;


        myuserID = act.user_id_logged;

        // This same list instance is given to the adapter. Adding to it and then notifying is how
        // rows reach the screen.
        final ArrayList arr_usersfound = new ArrayList();
        final FavouritesAdapter adapter = new FavouritesAdapter(getContext(), arr_usersfound, act.user_id_logged);
        List_UsersFound.setAdapter(adapter);
        //Set this in order to avoid that on the change of the filter when items are removed the
        //list is refreshed at the same moment too
        List_UsersFound.setItemAnimator(null);
        List_UsersFound.setLayoutManager(new LinearLayoutManager(getContext()));

        //Connecting to the Firebase database
        database = FirebaseDatabase.getInstance();
        refDatabaseUser = database.getReference(getString(R.string.FirebaseDB_user));

        // A single read, so later changes to the favourites are not pushed here. The list shows
        // the state at the time the view was created.
        refDatabaseUser.child(myuserID).child(act.getString(R.string.FirebaseDB_user_favor)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                //Here we check the number of favourites. Because the time to retrieve data from
                //the server is variable
                final long children_count = dataSnapshot.getChildrenCount();

                // Reset before the per-user reads so that the count starts over for this snapshot.
                children_counter = 0;

                // One read is started per favourite. Replies can arrive in any order, so rows are
                // appended in reply order, not key order.
                for (DataSnapshot child: dataSnapshot.getChildren()) {
                    //Hide the text when favourites will be successfully fetched
                    txt_nofav.setVisibility(View.GONE);
                    // Only the key is used: it is the favourite user's ID. The child's value is
                    // ignored.
                    final String user_id_fav = child.getKey();
                    //Now retrieving form user main db all the necessary data to show on the list
                    refDatabaseUser.child(user_id_fav).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            //update the counter in order to see if the data are ready to be printed
                            children_counter++;
                            //retrieving info
                            Name = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_name)).getValue(String.class);
                            Surname = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_surname)).getValue(String.class);
                            Profile_pic = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_pic)).getValue(String.class);

                            City = null;
                            Country = null;
                            if (dataSnapshot.hasChild(act.getString(R.string.FirebaseDB_user_location))) {
                                //If the user has a location we load it, falling back to the default language
                                City = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_city)).child(act.myLanguage).getValue(String.class);
                                // The city is read under the activity's language key. A missing
                                // or empty one falls back to the "default" key.
                                if (City == null || City.length() == 0) {
                                    City = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_city)).child("default").getValue(String.class);
                                }

                                Country = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_country)).child(act.myLanguage).getValue(String.class);
                                // The country uses the same language-then-"default" fallback as
                                // the city.
                                if(Country == null || Country.length()==0){
                                    Country = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_location)).child(act.getString(R.string.FirebaseDB_user_location_country)).child("default").getValue(String.class);
                                }
                            }

                            UsersFound temp = new UsersFound(user_id_fav, Name, Surname, City, Country, Profile_pic);
                            arr_usersfound.add(temp);

                            // The adapter is refreshed once, when the reply count equals the key
                            // count. For example, 3 favourites give 3 replies and then one notify.
                            // A failed read counts too, so the total is still reached.
                            if (children_counter == children_count) {
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            children_counter++;
                            if (children_counter == children_count) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });




        //When clicking on one of the found items then we need to show the profile of the user
        adapter.setOnItemClickListener(new FavouritesAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                // Both flags are cleared so the activity's back handling knows a profile now sits
                // above the top-level screen.
                act.level_zero = false;
                act.isReturnedToLevelZero = false;

                Bundle bd = new Bundle();
                // The position indexes the same list the adapter displays, so it maps straight to
                // the tapped Favourite.
                bd.putString("KEY", ((UsersFound) arr_usersfound.get(position)).getUserID());

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                OpenProfileFragment fragment = new OpenProfileFragment();
                fragment.setArguments(bd);


                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // The top bar image is shared with the profile screen by its transition name.
                // Reordering is allowed because shared-element transitions rely on it.
                transaction.addSharedElement(Img_top_bar, Img_top_bar.getTransitionName());
                // Added to the back stack so that back returns to this list.
                transaction.addToBackStack(null);
                transaction.setReorderingAllowed(true);
                transaction.replace(R.id.main_container, fragment);


                transaction.commit();

            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from the back stack, so the bottom bar keeps the
        // favourites item checked.
        act.bottomNav.getMenu().findItem(R.id.nav_fav).setChecked(true);
    }
}
