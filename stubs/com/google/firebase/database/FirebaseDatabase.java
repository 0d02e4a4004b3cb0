/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served
 * here and its server cannot be had): one in-memory tree for the process, with Firebase's value
 * and key-order rules, and listeners called later on the main thread as Firebase's are.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** Firebase's key order: keys that read as 32-bit integers first, numerically, then text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a), ib = asInt(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    final TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    final List<Query.ChildRegistration> childListeners = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Query.split(path));
    }

    void post(Runnable runnable) {
        mainThread.post(runnable);
    }

    static Integer asInt(String key) {
        if (!key.matches("-?[0-9]{1,10}") || (key.length() > 1 && key.matches("-?0.*"))) return null;
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }

    /** The value at a path: a child map, a leaf (String, Long, Double, Boolean) or null. */
    Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    /** Writes a value in Firebase's form; null, or a value with no data, removes the node. */
    @SuppressWarnings("unchecked")
    void write(List<String> path, Object value) {
        Object converted = convert(value);
        if (path.isEmpty()) {
            root.clear();
            if (converted instanceof Map) root.putAll((Map<String, Object>) converted);
        } else {
            TreeMap<String, Object> node = root;
            List<TreeMap<String, Object>> parents = new ArrayList<>();
            for (String key : path.subList(0, path.size() - 1)) {
                parents.add(node);
                Object next = node.get(key);
                if (!(next instanceof TreeMap)) {
                    if (converted == null) return;
                    next = new TreeMap<String, Object>(KEY_ORDER);
                    node.put(key, next);
                }
                node = (TreeMap<String, Object>) next;
            }
            String last = path.get(path.size() - 1);
            if (converted == null) node.remove(last);
            else node.put(last, converted);
            // Firebase keeps no empty nodes: drop the parents that the removal emptied
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                node = parents.get(i);
            }
        }
        for (Query.ChildRegistration registration : new ArrayList<>(childListeners)) {
            registration.dispatchChanges();
        }
    }

    private static Object convert(Object value) {
        if (value instanceof Map) {
            TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = convert(entry.getValue());
                if (child != null) children.put(String.valueOf(entry.getKey()), child);
            }
            return children.isEmpty() ? null : children;
        }
        if (value instanceof List) {
            TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = convert(list.get(i));
                if (child != null) children.put(String.valueOf(i), child);
            }
            return children.isEmpty() ? null : children;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            double number = ((Number) value).doubleValue();
            // Firebase hands whole numbers back as Long
            if (number == Math.rint(number) && !Double.isInfinite(number) && Math.abs(number) < 9.0e15) return (long) number;
            return number;
        }
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        // Any other object throws in this stub, while Firebase's setValue also accepts a model
        // class and stores its public fields and getters as child nodes.
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object node) {
        if (!(node instanceof TreeMap)) return node;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> entry : ((TreeMap<String, Object>) node).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }
}
