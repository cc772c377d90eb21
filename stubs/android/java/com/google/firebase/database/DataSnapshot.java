// Stand-in for Firebase Realtime Database (not served by any registry here): only the members this app calls.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The value at a location at the time of an event.
 */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    /** String, Long, Double, Boolean, Map or List (array-like children); null if there is nothing. */
    public Object getValue() {
        return Repo.toPlain(value);
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return value != null;
    }

    @SuppressWarnings("unchecked")
    public DataSnapshot child(String path) {
        Object node = value;
        for (String part : Repo.parsePath(path)) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(part) : null;
        }
        return new DataSnapshot(ref.child(path), node);
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** The children in the order of the query that produced this snapshot. */
    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child(entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + value + " }";
    }
}
