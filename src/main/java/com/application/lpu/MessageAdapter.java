/*
 * Feeds a RecyclerView chat list from a list of Message objects, drawing messages whose sender ID
 * equals the current user's ID with the "sent" layout and all others with the "received" layout.
 * getItemViewType picks the type for each position, and onCreateViewHolder inflates the matching
 * layout into one of the two inner holder classes. onBindViewHolder works out the type again to
 * cast the holder, then fills its text and time views and sets a slide-in animation. The adapter
 * keeps the caller's list object itself, so changes to that list appear only after the
 * RecyclerView is notified.
 */
package com.application.lpu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Raw list holding the same object passed to the constructor; every read casts its items to
     * Message.
     */
    ArrayList array_list;

    /**
     * Compared against each message's sender ID to choose the sent or received layout.
     */
    private String myuserID;

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int MESSAGE_SENT = 1;
    private static final int MESSAGE_RECEIVED = 2;

    public MessageAdapter(Context ctx, ArrayList<Message> chat, String uid){
        context = ctx;
        array_list = chat;
        myuserID = uid;
    }

    @Override
    public int getItemViewType(int position) {
        // Objects.equals also accepts nulls, so a message with a null sender ID counts as sent
        // when myuserID is null too.
        if (Objects.equals(((Message) array_list.get(position)).getSenderID(), myuserID))
            return MESSAGE_SENT;
        else
            return MESSAGE_RECEIVED;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Any type other than MESSAGE_SENT gets the received layout.
        if (viewType == MESSAGE_SENT) {
            // attachToRoot is false because the RecyclerView adds the row to the parent itself.
            view = LayoutInflater.from(context).inflate(R.layout.layout_chat_msgsent, parent, false);
            return new MessageSentViewHolder(view);
        }
        else{
            view = LayoutInflater.from(context).inflate(R.layout.layout_chat_msgreceived, parent, false);
            return new MessageReceivedViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Message chatmsg = (Message) array_list.get(position);
        String message = chatmsg.getMessage();
        String timestamp = chatmsg.getTimestamp();

        // All three formats use the device's default time zone, so the day check and the displayed
        // time agree.
        TimeZone timezone = Calendar.getInstance().getTimeZone();

        SimpleDateFormat dateAndTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        dateAndTimeFormat.setTimeZone(timezone);
        dateFormat.setTimeZone(timezone);
        timeFormat.setTimeZone(timezone);


        // timestamp is in seconds
        String messagedate = dateFormat.format(new Date(Long.valueOf(timestamp)*1000));
        Long millis = System.currentTimeMillis();


        String message_set_timestamp;
        // Today's date is formatted the same way, so the day check is a plain string comparison:
        // two dd-MM-yyyy strings that match mean the same local calendar day.
        String date_today = dateFormat.format(new Date(millis));

        // messages from today show only the time
        if (date_today.equals(messagedate)){
            // For example, a message from today shows as "14:05", while one from an earlier day
            // shows as "03-02-2021 14:05".
            message_set_timestamp = timeFormat.format(new Date(Long.valueOf(timestamp) * 1000));
        }
        else
            message_set_timestamp = dateAndTimeFormat.format(new Date(Long.valueOf(timestamp) * 1000));


        // The cast below depends on the holder having been created by onCreateViewHolder for the
        // same type this position returns.
        switch (getItemViewType(position)){
            case MESSAGE_SENT:
                MessageSentViewHolder sentHolder = (MessageSentViewHolder) holder;
                // The animations are set on every bind, so recycled rows animate again whenever
                // they are rebound.
                sentHolder.txt_message_sent.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_transition_animation_fromright));
                sentHolder.txt_message_sent_time.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_transition_animation_fromright));
                sentHolder.txt_message_sent.setText(message);
                sentHolder.txt_message_sent_time.setText(message_set_timestamp);

                break;

            case MESSAGE_RECEIVED:
                MessageReceivedViewHolder receivedHolder = (MessageReceivedViewHolder) holder;
                receivedHolder.txt_message_received.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_transition_animation_fromleft));
                receivedHolder.txt_message_received_time.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_transition_animation_fromleft));
                receivedHolder.txt_message_received.setText(message);
                receivedHolder.txt_message_received_time.setText(message_set_timestamp);
                break;

        }
    }

    @Override
    public int getItemCount() {
        return array_list.size();
    }

    /**
     * Holds the message and time TextViews found by ID in the sent layout.
     */
    public class MessageSentViewHolder extends RecyclerView.ViewHolder {

        private TextView txt_message_sent, txt_message_sent_time;

        MessageSentViewHolder(View holder){
            super(holder);
            txt_message_sent = holder.findViewById(R.id.txt_message_sent);
            txt_message_sent_time = holder.findViewById(R.id.txt_message_sent_time);
        }
    }

    /**
     * Holds the message and time TextViews found by ID in the received layout.
     */
    public class MessageReceivedViewHolder extends RecyclerView.ViewHolder{
        private TextView txt_message_received, txt_message_received_time;

        MessageReceivedViewHolder(View holder){
            super(holder);
            txt_message_received = holder.findViewById(R.id.txt_message_received);
            txt_message_received_time = holder.findViewById(R.id.txt_message_received_time);
        }
    }

}
