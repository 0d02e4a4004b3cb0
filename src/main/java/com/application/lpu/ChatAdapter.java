/*
 * Binds each ChatList entry to a conversation row: the name and surname joined by a space, the
 * last message, the send time, an unread badge and a profile picture. The time's format depends on
 * whether the message falls on the current day. Picasso loads the picture from its URI, or a fixed
 * drawable is shown. Row taps report the adapter position to a listener that each holder captures
 * when it is created, so setOnItemClickListener must run before rows are first created.
 */
package com.application.lpu;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The conversations: picture, name and surname, last message, its time (time only when it is
 * from today, as MessageAdapter shows it) and the unread counter when above 0.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> {

    Context context;
    ArrayList<ChatList> array_list;
    private OnItemClickListener mListener;

    public ChatAdapter(Context context, ArrayList<ChatList> array_list) {
        this.context = context;
        this.array_list = array_list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_chat_row, parent, false);
        return new MyViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ChatList chat = array_list.get(position);
        holder.txt_namesurname.setText(chat.getName() + " " + chat.getSurname());
        holder.txt_lastmsg.setText(chat.getMessage());

        // The timestamp is in seconds
        Date sent = new Date(Long.valueOf(chat.getTimestamp()) * 1000);
        // Today is decided by comparing day strings in the default time zone. A message sent at
        // 23:50 yesterday formats to a different dd-MM-yyyy than now, so it shows both date and
        // time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        boolean today = dateFormat.format(sent).equals(dateFormat.format(new Date()));
        holder.txt_time.setText(new SimpleDateFormat(today ? "HH:mm" : "dd-MM-yyyy HH:mm").format(sent));

        // The badge is made visible or gone on every bind because holders are recycled. Otherwise
        // a row that last showed 3 unread would keep its badge for a chat with 0.
        if (chat.getUnread_counter() > 0) {
            holder.txt_unread.setText(String.valueOf(chat.getUnread_counter()));
            holder.txt_unread.setVisibility(View.VISIBLE);
        } else {
            holder.txt_unread.setVisibility(View.GONE);
        }

        // Without a picture path the default drawable is set directly, which also replaces a
        // picture left by a recycled row. With a path, Picasso shows the same drawable until the
        // load finishes.
        if (chat.getPhotoPath() != null) {
            Picasso.with(context).load(Uri.parse(chat.getPhotoPath())).placeholder(R.drawable.omino_sconosciuto).into(holder.img_profile);
        } else {
            holder.img_profile.setImageResource(R.drawable.omino_sconosciuto);
        }
    }

    @Override
    public int getItemCount() {
        return array_list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView img_profile;
        TextView txt_namesurname, txt_lastmsg, txt_time, txt_unread;

        public MyViewHolder(@NonNull View itemView, final OnItemClickListener listener) {
            super(itemView);
            img_profile = itemView.findViewById(R.id.img_chat_row);
            txt_namesurname = itemView.findViewById(R.id.txt_namesurname_chat_row);
            txt_lastmsg = itemView.findViewById(R.id.txt_lastmsg_chat_row);
            txt_time = itemView.findViewById(R.id.txt_time_chat_row);
            txt_unread = itemView.findViewById(R.id.txt_unread_chat_row);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        // NO_POSITION (-1) occurs while the row is being removed, and is not an
                        // index into the list.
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
