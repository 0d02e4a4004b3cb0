/*
 * Shows the signed-in user's conversations as a list, newest first, and opens one when it is
 * tapped. onCreateView loads every chat entry once, fetches each partner's profile, and sorts the
 * list after the last profile has arrived. From onStart to onStop a child listener on the same
 * node handles later changes: a new entry is added at the top, and a changed one is rebuilt and
 * the list is re-sorted. The shared flag keeps that listener from treating entries that already
 * exist as new ones. A tap clears the chat's unread counters and lowers the notification total
 * before it swaps in ChatOpenFragment.
 */
package com.application.lpu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * print the list of the chat with other people in the format: pic name surname message time
 */

public class ChatFragment extends Fragment {
    /**
     * Host activity, cast once in onCreate; this fragment reads and writes its navigation state,
     * the logged-in user id and the bottom menu.
     */
    public MainActivity act;
    /**
     * The same list object is handed to the adapter, so every add, set and sort here changes what
     * the RecyclerView shows once it is notified.
     */
    private ArrayList<ChatList> arr_chat;
    private ChatAdapter adapter;
    private RecyclerView List_chats;
    private FirebaseDatabase database;
    private DatabaseReference refDatabaseChatKey, refDatabaseUser, refDatabaseNotif;
    private String myuserID;
    private String Name, Surname, Profile_pic;
    /**
     * Counts profile reads that have finished during the first load; it is compared with the
     * number of chat entries to find the last one.
     */
    private long children_counter;
    private TextView txt_nomessages;
    /**
     * 1 means child events are ignored and 0 means they are handled; onStop sets it to 1, and the
     * first load or the read in onStart sets it to 0.
     */
    private int flag = 1;
    /**
     * Holds the notification chat total after this chat's unread count has been taken off, ready
     * to be written back.
     */
    private int notification_counter;
    private AdView adView1;
    /**
     * Built once in onCreateView but only attached between onStart and onStop, always on the same
     * node, so the remove call matches the add call.
     */
    private ChildEventListener childEventListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        act = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);

        //it's level zero of the nav drawer
        act.isReturnedToLevelZero = true;

        //adView
        adView1 = view.findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView1.loadAd(adRequest);

        List_chats=view.findViewById(R.id.list_chat_list);
        txt_nomessages=view.findViewById(R.id.txt_chat_list);
        txt_nomessages.setVisibility(View.VISIBLE);

        //update fragment id
        act.current_fragment_id=R.id.nav_chat;

        // Captured once here; onStart and onStop use it to attach and detach the listener on the
        // same path.
        myuserID=act.user_id_logged;

        database=FirebaseDatabase.getInstance();
        refDatabaseChatKey=database.getReference(getString(R.string.FirebaseDB_chat_key));
        refDatabaseUser=database.getReference(getString(R.string.FirebaseDB_user));
        refDatabaseNotif=database.getReference(getString(R.string.FirebaseDB_notif));

        //initialization of the array
        arr_chat=new ArrayList<>();
        // The adapter starts out empty; it is only refreshed after the first load is sorted.
        adapter=new ChatAdapter(getContext(),arr_chat);
        List_chats.setAdapter(adapter);
        List_chats.setLayoutManager(new LinearLayoutManager(getContext()));

        //first charge of the chats
        refDatabaseChatKey.child(myuserID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // The number of profile reads to wait for. With zero chats the loop never runs,
                // and the no-messages label stays visible.
                long children_counter_key = dataSnapshot.getChildrenCount();
                // Reset before the reads start, so the count is compared against this load's
                // total.
                children_counter=0;

                for ( final DataSnapshot postSnapshot  : dataSnapshot.getChildren() ) {
                    // Runs once for each chat entry but only needs to hide the label; the label
                    // stays visible only when there are no entries.
                    txt_nomessages.setVisibility(View.GONE);

                    //get the key of the user
                    String KeyUser=postSnapshot.getKey();

                    //get last message
                    String LastMessage = postSnapshot.child(act.getString(R.string.FirebaseDB_chat_key_lastmsg)).getValue(String.class);

                    //get timestamp
                    String Timestamp = postSnapshot.child(act.getString(R.string.FirebaseDB_chat_key_timestamp)).getValue(String.class);

                    //get unread_counter
                    int unread_counter = (postSnapshot.child(act.getString(R.string.FirebaseDB_chat_key_myunread)).getValue(int.class));

                    //insert the first element of this chat
                    refDatabaseUser.child(KeyUser).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // Profile reads can complete in any order, so the list is filled
                            // unsorted. If one read is cancelled, the counter never reaches the
                            // total and the sort and refresh below do not run.
                            children_counter++;
                            Name = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_name)).getValue(String.class);
                            Surname = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_surname)).getValue(String.class);
                            Profile_pic=dataSnapshot.child(act.getString(R.string.FirebaseDB_user_pic)).getValue(String.class);
                            ChatList chatObject = new ChatList(KeyUser, Name, Surname, LastMessage, Timestamp, unread_counter,Profile_pic);
                            arr_chat.add(chatObject);
                            //IMPORTANT: the chats already there must not be taken as new ones (see onStart)
                            flag=0;
                            // Only the callback that completes the last read sorts and refreshes.
                            // For example, with 3 chats the third callback sees 3 == 3.
                            if ( children_counter==children_counter_key ) {
                                Collections.sort(arr_chat, new Comparator<ChatList>() {
                                    @Override
                                    public int compare(ChatList s1, ChatList s2) {
                                        // Compares timestamps as strings in reverse order, so
                                        // "1500" is placed before "1200" and the latest chat ends
                                        // up at index 0.
                                        return s2.getTimestamp().compareTo(s1.getTimestamp());
                                    }
                                });
                                adapter.notifyDataSetChanged();
                            }
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) { }
                    });
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        //set the action when one item is clicked
        adapter.setOnItemClickListener(new ChatAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                //open the specific chat with the user
                String otheruser_id= arr_chat.get(position).getUserID();

                //get my unread chat and set to 0
                refDatabaseChatKey.child(act.user_id_logged).child(otheruser_id).child(act.getString(R.string.FirebaseDB_chat_key_myunread)).addListenerForSingleValueEvent(new ValueEventListener() {
                    // The first of two chained reads: this chat's own unread count, then the total
                    // in the notification node. The writes happen only after both reads have
                    // returned.
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        //get old chat unread
                        int unread_counter=(dataSnapshot.getValue(int.class));

                        //get unread chat for notification
                        refDatabaseNotif.child(act.user_id_logged).child("chat").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                //the user left this screen before the reads came back: the chat is not opened
                                if (!isAdded()) return;

                                //update value of unread chat in order to visualise correctly the data on notification layout
                                notification_counter=(dataSnapshot.getValue(int.class));
                                // For example, a notification total of 5 and 2 unread in this chat
                                // leaves 3, which is written back below.
                                notification_counter=notification_counter - unread_counter;

                                //set unread message in chat from me
                                refDatabaseChatKey.child(act.user_id_logged).child(otheruser_id).child(act.getString(R.string.FirebaseDB_chat_key_myunread)).setValue(0);

                                //set unread message in chat to me
                                refDatabaseChatKey.child(otheruser_id).child(act.user_id_logged).child(act.getString(R.string.FirebaseDB_chat_key_yourunread)).setValue(0);

                                //set unread message to update notification panel
                                refDatabaseNotif.child(act.user_id_logged).child(act.getString(R.string.FirebaseDB_notif_chat)).setValue(notification_counter);

                                //deactivate home button
                                act.level_zero=false;

                                //now you leave levelZero
                                act.isReturnedToLevelZero=false;

                                // The tapped partner's id reaches ChatOpenFragment under the
                                // KEY_CHAT argument.
                                Bundle bundle = new Bundle();
                                bundle.putString("KEY_CHAT", otheruser_id);

                                FragmentManager manager = getActivity().getSupportFragmentManager();
                                ChatOpenFragment frag = new ChatOpenFragment();
                                frag.setArguments(bundle);
                                FragmentTransaction transaction = manager.beginTransaction();
                                // Putting the transaction on the back stack lets the back button
                                // bring this list back in place of the open chat.
                                transaction.addToBackStack(null);
                                transaction.replace(R.id.main_container, frag);
                                transaction.commit();
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) { }
                        });
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        });

        //action of a new chat
        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildKey) {
                // Entries that already exist are delivered to this listener again each time it is
                // attached; the flag check keeps them from being added twice.
                if ( flag == 0 ) {
                    String userAdded = dataSnapshot.getKey();
                    addNewChat(userAdded);
                }
            }
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildKey) {
                // Passes only the entry key; ChangedChat reads the entry and the profile itself
                // instead of using this snapshot.
                if ( flag == 0 ) {
                    String userChanged = dataSnapshot.getKey();
                    ChangedChat(userChanged);
                }
            }
            // Removals and moves are ignored, so a deleted chat stays in the list until the view
            // is created again.
            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {      }
            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildKey) {      }
            @Override
            public void onCancelled(DatabaseError databaseError) {      }
        };

        return view;
    }

    /**
     * Reads the partner's profile, then this user's entry for that partner, and inserts the
     * finished row at the top. The two reads are nested because both results are needed for one
     * ChatList.
     */
    public void addNewChat(final String userAdded){
        refDatabaseUser.child(userAdded).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String Name = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_name)).getValue(String.class);
                String Surname = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_surname)).getValue(String.class);
                String Profile_pic=dataSnapshot.child(act.getString(R.string.FirebaseDB_user_pic)).getValue(String.class);
                refDatabaseChatKey.child(myuserID).child(userAdded).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        //get LastMessage
                        String LastMessage = dataSnapshot.child(act.getString(R.string.FirebaseDB_chat_key_lastmsg)).getValue(String.class);
                        //get Timestamp
                        String Timestamp = dataSnapshot.child(act.getString(R.string.FirebaseDB_chat_key_timestamp)).getValue(String.class);
                        //get unread_counter
                        int unread_counter=(dataSnapshot.child(act.getString(R.string.FirebaseDB_chat_key_myunread)).getValue(int.class));

                        //add chat object to the array list
                        ChatList chatObject = new ChatList(userAdded, Name, Surname, LastMessage, Timestamp, unread_counter, Profile_pic);
                        // Put at index 0 rather than sorted, and notifyItemInserted(0) refreshes
                        // only that row.
                        arr_chat.add(0,chatObject);
                        txt_nomessages.setVisibility(View.GONE);

                        //update adapter
                        adapter.notifyItemInserted(0);
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) { }
                });
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }
        });
    }

    /**
     * Rebuilds one row from fresh profile and chat reads, replaces the row with the same user id,
     * and re-sorts. If no row has that id, nothing changes.
     */
    public void ChangedChat(final String userChanged){
        refDatabaseUser.child(userChanged).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String Name = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_name)).getValue(String.class);
                String Surname = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_surname)).getValue(String.class);
                String Profile_pic=dataSnapshot.child(act.getString(R.string.FirebaseDB_user_pic)).getValue(String.class);
                refDatabaseChatKey.child(myuserID).child(userChanged).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        //get LastMessage
                        String LastMessage = dataSnapshot.child(act.getString(R.string.FirebaseDB_chat_key_lastmsg)).getValue(String.class);
                        //get Timestamp
                        String Timestamp = dataSnapshot.child(act.getString(R.string.FirebaseDB_chat_key_timestamp)).getValue(String.class);
                        //get unread_counter
                        int unread_counter=(dataSnapshot.child(act.getString(R.string.FirebaseDB_chat_key_myunread)).getValue(int.class));

                        //build the updated chat object
                        ChatList chatObject = new ChatList(userChanged, Name, Surname, LastMessage, Timestamp, unread_counter, Profile_pic);

                        //find right position
                        for ( int j=0; j<arr_chat.size(); j++){
                            // User ids identify rows, so at most one row is replaced, and the loop
                            // stops with break.
                            if (arr_chat.get(j).getUserID().equals(chatObject.getUserID())){
                                arr_chat.set(j,chatObject);
                                // A changed entry usually carries a new timestamp, so the whole
                                // list is re-sorted and fully refreshed.
                                Collections.sort(arr_chat, new Comparator<ChatList>() {
                                    @Override
                                    public int compare(ChatList s1, ChatList s2) {

                                        return s2.getTimestamp().compareTo(s1.getTimestamp());

                                    }
                                });
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) { }
                });
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaching here stops updates from arriving while the fragment is not visible.
        refDatabaseChatKey.child(myuserID).removeEventListener(childEventListener);
        // Blocks the events that arrive when the listener is attached again in onStart, until the
        // read there has returned.
        flag=1;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attached before the single read below, so that read's result comes after the events for
        // entries that already exist.
        refDatabaseChatKey.child(myuserID).addChildEventListener(childEventListener);
        //the chats already there come to the listener first: what comes after this read is new
        refDatabaseChatKey.child(myuserID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // From here on, child events are treated as real additions and changes.
                flag=0;
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }
        });
        // Keeps the bottom navigation on the chat item when returning to this screen, for example
        // with back from an open chat.
        act.bottomNav.getMenu().findItem(R.id.nav_chat).setChecked(true);
    }
}
