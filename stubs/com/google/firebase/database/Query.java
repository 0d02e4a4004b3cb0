/*
 * Stand-in for Firebase Realtime Database's Query: reads of one path of the in-memory tree,
 * optionally ordered by key between startAt and endAt, as the app's paging reads use it.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String start, end;

    Query(FirebaseDatabase database, List<String> path) {
        this(database, path, null, null);
    }

    private Query(FirebaseDatabase database, List<String> path, String start, String end) {
        this.database = database;
        this.path = path;
        this.start = start;
        this.end = end;
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        if (path != null) {
            for (String key : path.split("/")) {
                if (!key.isEmpty()) keys.add(key);
            }
        }
        return keys;
    }

    static List<String> join(List<String> path, String more) {
        List<String> keys = new ArrayList<>(path);
        keys.addAll(split(more));
        return keys;
    }

    /** Children are always kept in key order, so this only starts a ranged read. */
    public Query orderByKey() {
        return new Query(database, path, start, end);
    }

    public Query startAt(String key) {
        return new Query(database, path, key, end);
    }

    public Query endAt(String key) {
        return new Query(database, path, start, key);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        database.post(new Runnable() {
            @Override
            public void run() {
                // The read is never refused in this stub, so onCancelled is never called; Firebase
                // calls it when the read is denied, for instance by security rules.
                listener.onDataChange(new DataSnapshot(key(), current()));
            }
        });
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        ChildRegistration registration = new ChildRegistration(listener);
        database.childListeners.add(registration);
        registration.dispatchChanges();
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        for (ChildRegistration registration : new ArrayList<>(database.childListeners)) {
            if (registration.listener == listener && registration.query().path.equals(path)) {
                database.childListeners.remove(registration);
            }
        }
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The value at this path, limited to the keys between start and end when asked. */
    @SuppressWarnings("unchecked")
    Object current() {
        Object value = database.read(path);
        if (!(value instanceof TreeMap) || (start == null && end == null)) return value;
        TreeMap<String, Object> children = (TreeMap<String, Object>) value;
        TreeMap<String, Object> kept = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        for (Map.Entry<String, Object> entry : children.entrySet()) {
            String key = entry.getKey();
            if (start != null && FirebaseDatabase.KEY_ORDER.compare(key, start) < 0) continue;
            if (end != null && FirebaseDatabase.KEY_ORDER.compare(key, end) > 0) continue;
            kept.put(key, entry.getValue());
        }
        return kept.isEmpty() ? null : kept;
    }

    /** A child listener on this query: tells it the children added, changed and removed. */
    class ChildRegistration {
        final ChildEventListener listener;
        private TreeMap<String, Object> last = new TreeMap<>(FirebaseDatabase.KEY_ORDER);

        ChildRegistration(ChildEventListener listener) {
            this.listener = listener;
        }

        Query query() {
            return Query.this;
        }

        @SuppressWarnings("unchecked")
        void dispatchChanges() {
            Object value = current();
            TreeMap<String, Object> now = value instanceof TreeMap
                    ? (TreeMap<String, Object>) value : new TreeMap<String, Object>(FirebaseDatabase.KEY_ORDER);
            for (final Map.Entry<String, Object> old : last.entrySet()) {
                if (!now.containsKey(old.getKey())) {
                    post(new Event() {
                        void run(ChildEventListener l) {
                            l.onChildRemoved(new DataSnapshot(old.getKey(), old.getValue()));
                        }
                    });
                }
            }
            String previous = null;
            for (final Map.Entry<String, Object> child : now.entrySet()) {
                final String before = previous;
                final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                if (!last.containsKey(child.getKey())) {
                    post(new Event() {
                        void run(ChildEventListener l) {
                            l.onChildAdded(snapshot, before);
                        }
                    });
                } else if (!Objects.equals(last.get(child.getKey()), child.getValue())) {
                    post(new Event() {
                        void run(ChildEventListener l) {
                            l.onChildChanged(snapshot, before);
                        }
                    });
                }
                previous = child.getKey();
            }
            last = now;
        }

        private void post(final Event event) {
            database.post(new Runnable() {
                @Override
                public void run() {
                    // No event reaches a listener after it was removed
                    if (database.childListeners.contains(ChildRegistration.this)) event.run(listener);
                }
            });
        }
    }

    private abstract static class Event {
        abstract void run(ChildEventListener listener);
    }

}
