/*
 * Stand-in for the app's Cloud Functions server code, which is not part of this repository:
 * getusersbyname, getuserbyjob and deleteAccount, worked out from what their callers send and do
 * with the answer. They read and write the Realtime Database stand-in through its own API, under
 * the node names of the app's string resources.
 */
package com.google.firebase.functions;

import android.content.Context;

import com.application.lpu.R;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ServerFunctions {

    /** Sort codes of getuserbyjob: the order of the filter dialog's buttons; 0 is distance. */
    static final int SORT_PRICE_UP = 1, SORT_PRICE_DOWN = 2, SORT_RATING = 3;

    static Task<HttpsCallableResult> call(final String name, final Map<String, Object> data) {
        final TaskCompletionSource<HttpsCallableResult> answer = new TaskCompletionSource<>();
        final Context context = FirebaseApp.getInstance().getApplicationContext();
        FirebaseDatabase.getInstance().getReference("").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot root) {
                if (name.equals(context.getString(R.string.FirebaseF_getuserbyjob))) {
                    answer.setResult(new HttpsCallableResult(usersByJob(context, root, data)));
                } else if (name.equals(context.getString(R.string.FirebaseF_getusersbyname))) {
                    answer.setResult(new HttpsCallableResult(usersByName(context, root, data)));
                } else if (name.equals(context.getString(R.string.FirebaseF_deleteAccount))) {
                    answer.setResult(new HttpsCallableResult(deleteAccount(context, root, data)));
                } else {
                    // An unknown name fails here with a plain Exception, while Firebase fails the
                    // call with a FirebaseFunctionsException whose code is NOT_FOUND.
                    answer.setException(new Exception("NOT_FOUND: no function named " + name));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return answer.getTask();
    }

    private static Map<String, Object> usersByJob(Context c, DataSnapshot root, Map<String, Object> data) {
        final String job = (String) data.get(c.getString(R.string.FirebaseF_getuserbyjob_job));
        String caller = (String) data.get(c.getString(R.string.FirebaseF_getuserbyjob_id));
        Double lat = number(data.get(c.getString(R.string.FirebaseF_getuserbyjob_lat)));
        Double lng = number(data.get(c.getString(R.string.FirebaseF_getuserbyjob_lng)));
        double maxDistance = number(data.get(c.getString(R.string.FirebaseF_getuserbyjob_dmax)));
        int sort = ((Number) data.get(c.getString(R.string.FirebaseF_getuserbyjob_sort))).intValue();

        final Map<String, Double> distance = new HashMap<>(), price = new HashMap<>(), rating = new HashMap<>();
        List<String> found = new ArrayList<>();
        for (DataSnapshot user : root.child(c.getString(R.string.FirebaseDB_user)).getChildren()) {
            String offer = user.child(c.getString(R.string.FirebaseDB_user_jobs)).child(job).getValue(String.class);
            if (offer == null || !visible(c, user, caller)) continue;
            Double km = distance(c, user, lat, lng);
            if (km == null || km > maxDistance) continue;
            found.add(user.getKey());
            distance.put(user.getKey(), km);
            price.put(user.getKey(), price(offer));
            Double stars = root.child(c.getString(R.string.FirebaseDB_rating)).child(user.getKey()).child(job)
                    .child(c.getString(R.string.FirebaseDB_rating_rating)).getValue(Double.class);
            rating.put(user.getKey(), stars == null ? 0.0 : stars);
        }
        Comparator<String> nearest = byValue(distance, 1);
        Comparator<String> order;
        switch (sort) {
            case SORT_PRICE_UP: order = byValue(price, 1); break;
            case SORT_PRICE_DOWN: order = byValue(price, -1); break;
            case SORT_RATING: order = byValue(rating, -1); break;
            default: order = nearest;
        }
        Collections.sort(found, order.thenComparing(nearest));
        return answer(c, data, caller, found, c.getString(R.string.FirebaseDB_query_job), R.string.FirebaseF_getuserbyjob_store,
                R.string.FirebaseF_getuserbyjob_hits, R.string.FirebaseF_getuserbyjob_result, R.string.FirebaseF_getuserbyjob_nr);
    }

    private static Map<String, Object> usersByName(Context c, DataSnapshot root, Map<String, Object> data) {
        String name = (String) data.get(c.getString(R.string.FirebaseF_getusersbyname_name));
        String caller = (String) data.get(c.getString(R.string.FirebaseF_getusersbyname_id));
        Double lat = number(data.get(c.getString(R.string.FirebaseF_getusersbyname_lat)));
        Double lng = number(data.get(c.getString(R.string.FirebaseF_getusersbyname_lng)));

        final Map<String, Double> distance = new HashMap<>();
        List<String> found = new ArrayList<>();
        for (DataSnapshot user : root.child(c.getString(R.string.FirebaseDB_user)).getChildren()) {
            String key = user.child(c.getString(R.string.FirebaseDB_user_reskey)).getValue(String.class);
            if (key == null || !key.contains(name) || !visible(c, user, caller)) continue;
            found.add(user.getKey());
            Double km = distance(c, user, lat, lng);
            distance.put(user.getKey(), km == null ? Double.MAX_VALUE : km);
        }
        // Nearest first; ties keep the database's key order
        Collections.sort(found, byValue(distance, 1));
        return answer(c, data, caller, found, c.getString(R.string.FirebaseDB_query_name), R.string.FirebaseF_getusersbyname_store,
                R.string.FirebaseF_getusersbyname_hits, R.string.FirebaseF_getusersbyname_result, R.string.FirebaseF_getusersbyname_nr);
    }

    /** Removes what is kept under the user in every root node, then the sign-in account. */
    private static Boolean deleteAccount(Context c, DataSnapshot root, Map<String, Object> data) {
        String user = (String) data.get(c.getString(R.string.FirebaseF_deleteAccount_id));
        for (DataSnapshot node : root.getChildren()) {
            if (node.hasChild(user)) FirebaseDatabase.getInstance().getReference(node.getKey()).child(user).removeValue();
        }
        FirebaseAuth.getInstance().deleteAccount((String) data.get(c.getString(R.string.FirebaseF_deleteaccount_userauthid)));
        return true;
    }

    /** The first hits ids and the total; with store 1 the whole list for the pages to read. */
    private static Map<String, Object> answer(Context c, Map<String, Object> data, String caller, List<String> found, String queryNode,
                                              int storeKey, int hitsKey, int resultKey, int totalKey) {
        int store = ((Number) data.get(c.getString(storeKey))).intValue();
        int hits = ((Number) data.get(c.getString(hitsKey))).intValue();
        if (store == 1) {
            FirebaseDatabase.getInstance().getReference(c.getString(R.string.FirebaseDB_query)).child(caller).child(queryNode).setValue(found);
        }
        Map<String, Object> result = new HashMap<>();
        result.put(c.getString(resultKey), new ArrayList<>(found.subList(0, Math.min(hits, found.size()))));
        result.put(c.getString(totalKey), found.size());
        return result;
    }

    /** The caller and private users (status false) are left out. */
    private static boolean visible(Context c, DataSnapshot user, String caller) {
        Boolean status = user.child(c.getString(R.string.FirebaseDB_user_status)).getValue(Boolean.class);
        return !user.getKey().equals(caller) && !Boolean.FALSE.equals(status);
    }

    private static Double distance(Context c, DataSnapshot user, Double lat, Double lng) {
        DataSnapshot location = user.child(c.getString(R.string.FirebaseDB_user_location));
        Double userLat = location.child(c.getString(R.string.FirebaseDB_user_location_lat)).getValue(Double.class);
        Double userLng = location.child(c.getString(R.string.FirebaseDB_user_location_lng)).getValue(Double.class);
        if (lat == null || lng == null || userLat == null || userLng == null) return null;
        // The app's own haversine (HomeChildFragment.distanceBetween)
        final double R = 6356.988;
        double latDistance = Math.toRadians(lat - userLat);
        double lonDistance = Math.toRadians(lng - userLng);
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(userLat)) * Math.cos(Math.toRadians(lat))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        return 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * R;
    }

    /** Prices are text such as "12 €/h": the number before the space. */
    private static double price(String offer) {
        try {
            return Double.parseDouble(offer.split(" ")[0].replace(',', '.'));
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }

    private static Double number(Object value) {
        return value == null ? null : ((Number) value).doubleValue();
    }

    private static Comparator<String> byValue(final Map<String, Double> values, final int direction) {
        return new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return direction * Double.compare(values.get(a), values.get(b));
            }
        };
    }
}
