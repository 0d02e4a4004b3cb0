/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: a copy of one node of the in-memory
 * tree, read with Firebase's conversions.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String childKey = key;
        for (String part : Query.split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
            childKey = part;
        }
        return new DataSnapshot(childKey, node);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (value == null) return null;
        Object result;
        if (type == String.class && value instanceof String) {
            result = value;
        } else if ((type == Boolean.class || type == boolean.class) && value instanceof Boolean) {
            result = value;
        } else if ((type == Double.class || type == double.class) && value instanceof Number) {
            result = ((Number) value).doubleValue();
        } else if ((type == Integer.class || type == int.class) && value instanceof Number
                && ((Number) value).doubleValue() >= Integer.MIN_VALUE && ((Number) value).doubleValue() <= Integer.MAX_VALUE) {
            result = ((Number) value).intValue();
        } else {
            // Only String, Boolean, Double and Integer can be asked for in this stub, so any other
            // type, such as Long, Map or a model class, throws here; Firebase's getValue converts
            // those too.
            throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getName());
        }
        return (T) result;
    }
}
