/*
 * Shows one conversation between the logged-in user and another user, using Firebase Realtime
 * Database. The other user's id comes from the fragment arguments. onCreateView sets up the views
 * and loads the other user's name and picture once. onStart does three things: it merges both
 * users' stored messages by timestamp, starts a listener on this side's conversation summary, and
 * adds a keyboard layout listener; onStop removes both listeners. sendMsg shows a message locally,
 * then updates the notification counters, both summary nodes and the message store through nested
 * one-time reads that share the list, the adapter and the counter fields.
 */
package com.application.lpu;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ChatOpenFragment extends Fragment {



    /**
     * Host activity, set in onCreateView; it supplies the logged-in user id and the bottom
     * navigation bar that stays hidden while this chat is open.
     */
    public MainActivity act;


    //VIEWS
    private RecyclerView List_messages;
    private TextView NameSurname_user;
    private EditText txt_msg_tosend;
    private CircleImageView img_user_chat;
    private ImageButton btn_send;
    private View RootView;

    //VARIABLES
    private ArrayList<Message> arr_messages;
    /**
     * userID is the other participant and myuserID the logged-in user; every message and summary
     * path is built from these two, in one order or the other.
     */
    private String Name,Surname,Profile_pic,userID,myuserID;
    /**
     * Counters read inside database callbacks are kept as fields so that the anonymous listeners
     * can assign them.
     */
    private int usercounter,mynotif,usernotif;

    //CLASSES FROM OTHER FILES
    private MessageAdapter adapter;


    //UTILS
    private DatabaseReference refDatabaseUser,refDatabaseChat,refDatabaseChatKey,refDatabaseNotif ;
    private FirebaseDatabase database;
    // Set to 1 after this fragment resets its own unread counter, so that the resulting change is skipped once
    private int flag_listener;
    private ChildEventListener mListener;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    // Seconds of the last message sent from here: each message needs a key of its own
    private long lastSentSeconds;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_open, container, false);

        // Reset for each new view so that the first unread change from the other user is handled.
        flag_listener = 0;

        // The activity is cast without a check, so this fragment works only inside MainActivity.
        act = (MainActivity) getActivity();


        Bundle bundle = this.getArguments();

        arr_messages = new ArrayList<Message>();

        database = FirebaseDatabase.getInstance();
        refDatabaseUser = database.getReference(getString(R.string.FirebaseDB_user));
        refDatabaseChat = database.getReference(getString(R.string.FirebaseDB_chat));
        refDatabaseChatKey = database.getReference(getString(R.string.FirebaseDB_chat_key));
        refDatabaseNotif = database.getReference(getString(R.string.FirebaseDB_notif));

        myuserID = act.user_id_logged;

        // The fragment must be created with an arguments bundle that holds the other user's id
        // under KEY_CHAT.
        userID = bundle.getString("KEY_CHAT");

        List_messages = view.findViewById(R.id.list_chats_messages);
        NameSurname_user = view.findViewById(R.id.txt_namesurname_chat);
        txt_msg_tosend = view.findViewById(R.id.txt_msg_tosend);
        img_user_chat = view.findViewById(R.id.img_user_chatwindow);
        btn_send = view.findViewById(R.id.btn_sendmessage_chat);
        RootView = view.findViewById(R.id.rootlayout);

        // The adapter keeps this same list object, so later adds and the clear in loadMsgs reach
        // the screen through notify calls, not through a new adapter.
        adapter = new MessageAdapter(getContext(),arr_messages,myuserID);
        List_messages.setAdapter(adapter);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        List_messages.setLayoutManager(mLayoutManager);





        // One-time read of the other user's profile; if the read is cancelled, the header keeps
        // its layout defaults.
        refDatabaseUser.child(userID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Name = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_name)).getValue(String.class);
                Surname = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_surname)).getValue(String.class);
                Profile_pic = dataSnapshot.child(act.getString(R.string.FirebaseDB_user_pic)).getValue(String.class);

                NameSurname_user.setText(Name + " " + Surname);

                // A user with no stored picture keeps the image view's default drawable.
                if(Profile_pic != null) {
                    Uri uri = Uri.parse(Profile_pic);
                    Picasso.with(getContext())
                            .load(uri)
                            .into(img_user_chat);
                }


            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        img_user_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToProfile();
            }
        });

        // The picture and the name both open the same profile screen.
        NameSurname_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToProfile();
            }
        });


        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsg();
            }
        });




        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so coming back from the profile screen rebuilds the list from the
        // database.
        loadMsgs();
        act.bottomNav.setVisibility(View.GONE);
        // Resize mode makes the root layout shrink when the keyboard opens, and the global layout
        // listener below depends on that; onStop switches back to pan.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        // Watches this conversation's summary node on the current user's side, which the other
        // user's sendMsg rewrites together with its unread counter.
        mListener = refDatabaseChatKey.child(myuserID).child(userID).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // An unread change counts as a new incoming message only while the flag is 0. Any
                // other change, including the one caused by this code's own reset to 0, goes to
                // the else branch and clears the flag again.
                if(dataSnapshot.getKey().equals(act.getString(R.string.FirebaseDB_chat_key_myunread)) && flag_listener == 0) {
                    refDatabaseChatKey.child(myuserID).child(userID).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            String timestamp = dataSnapshot.child(act.getString(R.string.FirebaseDB_chat_key_timestamp)).getValue(String.class);
                            String lastmsg = dataSnapshot.child(act.getString(R.string.FirebaseDB_chat_key_lastmsg)).getValue(String.class);
                            // Only the summary's last message and timestamp are available here, so
                            // the incoming message is rebuilt from them and credited to the other
                            // user.
                            Message ms = new Message(userID,lastmsg,timestamp);

                            arr_messages.add(ms);
                            adapter.notifyItemInserted(arr_messages.size()-1);
                            List_messages.scrollToPosition(arr_messages.size() - 1);

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });




                    // Reads the current user's chat notification total so it can be lowered by one
                    // for this conversation.
                    refDatabaseNotif.child(myuserID).child("chat").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            mynotif = dataSnapshot.getValue(int.class);


                            // Marks the conversation as read on both sides: this user's unread
                            // count and the other side's copy of it are both set to 0.
                            refDatabaseChatKey.child(myuserID).child(userID).child(act.getString(R.string.FirebaseDB_chat_key_myunread)).setValue(0);
                            refDatabaseChatKey.child(userID).child(myuserID).child(act.getString(R.string.FirebaseDB_chat_key_yourunread)).setValue(0);
                            refDatabaseNotif.child(myuserID).child(act.getString(R.string.FirebaseDB_notif_chat)).setValue(mynotif-1);
                            // Set after the resets are issued, so the change event they trigger is
                            // skipped once and not treated as another incoming message.
                            flag_listener = 1;
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }
                else
                    flag_listener = 0;

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // The listener is kept in a field so onStop can remove this exact instance.
        RootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            public void onGlobalLayout() {
                // A large height difference means the soft keyboard is shown
                int heightDiff = RootView.getRootView().getHeight() - RootView.getHeight();
                // The 200dp threshold separates the keyboard from small differences such as the
                // status bar. When the keyboard is open, the list scrolls by the difference to
                // keep the latest messages in view.
                if (heightDiff > dpToPx(act,200)) {
                    List_messages.scrollBy(0, heightDiff);


                }

            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();

        act.bottomNav.setVisibility(View.VISIBLE);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Both listeners are added in onStart, so removing them here leaves no extra copy
        // registered after each start.
        refDatabaseChatKey.child(myuserID).child(userID).removeEventListener(mListener);
        RootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);


    }

    public void goToProfile() {

        Bundle args = new Bundle();
        // OpenProfileFragment gets the other user's id under the key KEY.
        args.putString("KEY",userID);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        OpenProfileFragment fragment = new OpenProfileFragment();
        fragment.setArguments(args);
        FragmentTransaction ft = fm.beginTransaction();
        // The picture is shared with the profile screen under the transition name
        // trans_img_profile, and reordering is allowed so the shared element transition can run.
        ft.addSharedElement(img_user_chat,"trans_img_profile");
        ft.addToBackStack(null);
        ft.setReorderingAllowed(true);
        ft.replace(R.id.main_container, fragment);
        ft.commit();
    }

    public void sendMsg() {

        final String message_tosend = txt_msg_tosend.getText().toString();

        // Input made only of whitespace is ignored; otherwise the text is sent exactly as typed,
        // spaces included.
        if(message_tosend.trim().length() != 0) {


            // Keys are Unix seconds that rise by at least one per send. For example, two messages
            // sent in second 1000 get keys 1000 and 1001, so the second one does not overwrite the
            // first under the same child key.
            lastSentSeconds = Math.max(System.currentTimeMillis() / 1000, lastSentSeconds + 1);
            final String Timestamp_sendmessage_string = Long.valueOf(lastSentSeconds).toString();
            txt_msg_tosend.setText("");


            Message ms = new Message(myuserID,message_tosend,Timestamp_sendmessage_string);
            // The message appears on screen at once, before any database write.
            arr_messages.add(ms);
            adapter.notifyItemInserted(arr_messages.size()-1);
            List_messages.scrollToPosition(arr_messages.size() - 1);

            // Reads the other user's chat notification total and adds one to it; the summary
            // writes happen in the nested callback.
            refDatabaseNotif.child(userID).child(act.getString(R.string.FirebaseDB_notif_chat)).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    usernotif = dataSnapshot.getValue(int.class);
                    refDatabaseNotif.child(userID).child(act.getString(R.string.FirebaseDB_notif_chat)).setValue(usernotif+1);


                    refDatabaseChatKey.child(myuserID).child(userID).child(act.getString(R.string.FirebaseDB_chat_key_yourunread)).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // A conversation with no yourunread value yet counts as 0.
                            if(dataSnapshot.exists()) {
                                usercounter = dataSnapshot.getValue(int.class);
                            }
                            else
                                usercounter = 0;

                            // The other user's summary is replaced as a whole: last message,
                            // timestamp, sender id, their yourunread set to 0, and their myunread
                            // one higher than before (for example, 2 becomes 3).
                            Map<String, Object> updateMatch = new HashMap<>();
                            updateMatch.put(act.getString(R.string.FirebaseDB_chat_key_lastmsg),message_tosend);
                            updateMatch.put(act.getString(R.string.FirebaseDB_chat_key_timestamp),Timestamp_sendmessage_string);
                            updateMatch.put(act.getString(R.string.FirebaseDB_chat_key_id),myuserID);
                            updateMatch.put(act.getString(R.string.FirebaseDB_chat_key_yourunread),0);
                            updateMatch.put(act.getString(R.string.FirebaseDB_chat_key_myunread),usercounter+1);

                            refDatabaseChatKey.child(userID).child(myuserID).setValue(updateMatch);

                            // This side mirrors that summary: this user's myunread becomes 0 and
                            // yourunread matches the other side's new myunread. The message itself
                            // is then stored in this user's outgoing list, keyed by its timestamp.
                            refDatabaseChatKey.child(myuserID).child(userID).child(act.getString(R.string.FirebaseDB_chat_key_myunread)).setValue(0);
                            refDatabaseChatKey.child(myuserID).child(userID).child(act.getString(R.string.FirebaseDB_chat_key_yourunread)).setValue(usercounter+1);
                            refDatabaseChat.child(myuserID).child(userID).child(Timestamp_sendmessage_string).setValue(message_tosend);


                            // The remaining fields of this user's summary are written one at a
                            // time, so its other children are kept, unlike the full replacement on
                            // the other side.
                            refDatabaseChatKey.child(myuserID).child(userID).child(act.getString(R.string.FirebaseDB_chat_key_lastmsg)).setValue(message_tosend);
                            refDatabaseChatKey.child(myuserID).child(userID).child(act.getString(R.string.FirebaseDB_chat_key_id)).setValue(myuserID);
                            refDatabaseChatKey.child(myuserID).child(userID).child(act.getString(R.string.FirebaseDB_chat_key_timestamp)).setValue(Timestamp_sendmessage_string);

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });


        }






    }

    public void loadMsgs() {

        // The list is cleared before the asynchronous reads, and the adapter is told only after
        // both halves are merged.
        arr_messages.clear();

        refDatabaseChat.child(myuserID).child(userID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Messages under the current user's node are the ones this user sent, so each is
                // credited to myuserID; the key is the send timestamp and the value is the text.
                for(DataSnapshot ds : dataSnapshot.getChildren()) {

                    String msg = ds.getValue(String.class);
                    String timestamp_msg = ds.getKey();
                    Message message_rec = new Message(myuserID,msg,timestamp_msg);
                    arr_messages.add(message_rec);
                }

                // Starts only after the first read returns, so both halves are in the list before
                // sorting.
                refDatabaseChat.child(userID).child(myuserID).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        for(DataSnapshot ds : dataSnapshot.getChildren()) {
                            String msg = ds.getValue(String.class);
                            String timestamp_msg = ds.getKey();
                            Message message_rec = new Message(userID,msg,timestamp_msg);
                            arr_messages.add(message_rec);
                        }

                        // Merges the two senders' messages into one timeline by comparing their
                        // timestamps.
                        Collections.sort(arr_messages, new Comparator<Message>() {
                            @Override
                            public int compare(Message m1, Message m2) {
                                return m1.getTimestamp().compareTo(m2.getTimestamp());
                            }
                        });

                        adapter.notifyDataSetChanged();
                        List_messages.scrollToPosition(arr_messages.size() - 1);

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });



            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }

    /**
     * Converts density-independent pixels to pixels for the current display; for example, 200dp at
     * a density of 2.0 gives 400px.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }



}
