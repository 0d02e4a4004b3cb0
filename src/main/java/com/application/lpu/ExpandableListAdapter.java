/*
 * Fills the navigation drawer's expandable menu: each group is a NavigationDrawerItem header with
 * an icon and a name, and its children come from a map keyed by that header item. Each time a
 * child row or the Notifications group row is bound, it starts its own one-time read of the user's
 * notification node. When the read returns, it fills in counters or a badge. Visits and Ratings
 * child rows show their new-item counts, and the Notifications group shows a badge while either
 * count is nonzero.
 */
package com.application.lpu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {


    private Context context;

    /**
     * Used only in the constructor, to reach the notification node.
     */
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private List<NavigationDrawerItem> listDataHeader;
    private HashMap<NavigationDrawerItem, List<NavigationDrawerItem>> listDataChild;
    private DatabaseReference refDatabaseNotif;
    /**
     * Id of the user whose notification counters are read.
     */
    private String UserID;
    public ExpandableListAdapter(Context context, List<NavigationDrawerItem> listDataHeader,
                                 HashMap<NavigationDrawerItem, List<NavigationDrawerItem>> listDataChild,String UserID) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
        this.UserID = UserID;

        refDatabaseNotif = database.getReference(context.getString(R.string.FirebaseDB_notif));


    }

    @Override
    public NavigationDrawerItem getChild(int groupPosition, int childPosition) {
        // Children are looked up by the header object itself, so the map's keys must be the same
        // items held in listDataHeader.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition))
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within one group, so they repeat across groups.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // The label text decides which counters, if any, this row shows.
        final String childText = getChild(groupPosition, childPosition).menuName;

        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so each pending read
        // updates only the row it was started for.
        convertView = inflater.inflate(R.layout.notification_drawer_sub_item,null);

        TextView txt_lbl = convertView.findViewById(R.id.lblListSub);
        TextView txt_notif_counter = convertView.findViewById(R.id.ListSub_Notifcounter);
        TextView txt_notif_counter_new = convertView.findViewById(R.id.ListSub_Notifcounter_new);

        txt_lbl.setText(childText);



        refDatabaseNotif.child(UserID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                int notif_visits,totvisits,notif_ratings;
                // A Visits row shows total visits plus a separate new-visits label that is hidden
                // when there are none; for example, 3 new out of 40 shows 40 and the formatted
                // count 3.
                if(childText.equals(context.getString(R.string.FMyProf_drawermenu_Visits))) {
                    notif_visits = dataSnapshot.child(context.getString(R.string.FirebaseDB_notif_visits)).getValue(int.class);
                    totvisits = dataSnapshot.child(context.getString(R.string.FirebaseDB_notif_totvisits)).getValue(int.class);

                    txt_notif_counter.setText("" + totvisits);
                    txt_notif_counter_new.setText(context.getString(R.string.Ad_ExpandableList_new_notif_counter,notif_visits));
                    if(notif_visits == 0)
                        txt_notif_counter_new.setVisibility(View.GONE);

                }
                else if(childText.equals(context.getString(R.string.FMyProf_drawermenu_Ratings))) {
                    // A Ratings row fills only the new-ratings label; the other counter keeps its
                    // layout text.
                    notif_ratings = dataSnapshot.child(context.getString(R.string.FirebaseDB_notif_ratings)).getValue(int.class);
                    txt_notif_counter_new.setText(context.getString(R.string.Ad_ExpandableList_new_ratings_counter,notif_ratings));
                    if(notif_ratings == 0)
                        txt_notif_counter_new.setVisibility(View.GONE);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });



        // The row is returned before the read completes, and the counters appear when the callback
        // runs.
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // A header with no map entry has no children and reports 0.
        if (this.listDataChild.get(this.listDataHeader.get(groupPosition)) == null)
            return 0;
        else
        return this.listDataChild.get(this.listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public NavigationDrawerItem getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        // The icon is looked up by the group's drawable resource id.
        Drawable res = context.getResources().getDrawable(getGroup(groupPosition).iconID);
        String txt_lbl = getGroup(groupPosition).menuName;


        // Group rows are reused when offered, so every branch below sets the badge visibility
        // explicitly.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.notification_drawer_main_item,null);
        }

        ImageView im_res = convertView.findViewById(R.id.icon_group_drawermenu);
        TextView txt_list = convertView.findViewById(R.id.lblListHeader);
        ImageView unread_notifs_badge = convertView.findViewById(R.id.badge_unread_notifs);

        im_res.setImageDrawable(res);
        txt_list.setText(txt_lbl);

        // Only the Notifications group can show the badge; every other group hides it.
        if(txt_lbl.equals(context.getString(R.string.FMyProf_drawermenu_Notifications))) {

            refDatabaseNotif.child(UserID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    boolean hasNew;

                    int notif_visits = dataSnapshot.child(context.getString(R.string.FirebaseDB_notif_visits)).getValue(int.class);
                    int notif_ratings = dataSnapshot.child(context.getString(R.string.FirebaseDB_notif_ratings)).getValue(int.class);

                    // Both counts are checked, and a nonzero value in either one shows the badge.
                    hasNew = (notif_visits != 0) | (notif_ratings != 0);

                    if(hasNew)
                        unread_notifs_badge.setVisibility(View.VISIBLE);
                    else
                        unread_notifs_badge.setVisibility(View.INVISIBLE);

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });


        }
        else
            unread_notifs_badge.setVisibility(View.INVISIBLE);


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they do not follow items when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
