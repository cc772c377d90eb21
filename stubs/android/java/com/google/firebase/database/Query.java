// Stand-in for Firebase Realtime Database (not served by any registry here): only the members this app calls.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A location, optionally ordered by a child and limited to its last children, that listeners
 * can be attached to.
 */
public class Query {
    final Repo repo;
    final List<String> path;
    final String orderByChild;
    final int limitToLast;

    Query(Repo repo, List<String> path, String orderByChild, int limitToLast) {
        this.repo = repo;
        this.path = path;
        this.orderByChild = orderByChild;
        this.limitToLast = limitToLast;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(repo, path);
    }

    public Query orderByChild(String path) {
        // A second call replaces any earlier child ordering, unlike Firebase, which throws when an
        // order is already set.
        return new Query(repo, this.path, path, limitToLast);
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer");
        // A second call replaces any earlier limit, unlike Firebase, which throws when a limit is
        // already set.
        return new Query(repo, path, orderByChild, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.addRegistration(repo.new Registration(this, listener, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo.addRegistration(repo.new Registration(this, listener, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        repo.addRegistration(repo.new Registration(this, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        repo.removeRegistration(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        repo.removeRegistration(this, listener);
    }

    /** The children this query shows, in its order, as copies. */
    @SuppressWarnings("unchecked")
    LinkedHashMap<String, Object> visibleChildren(Object stored) {
        LinkedHashMap<String, Object> visible = new LinkedHashMap<>();
        if (!(stored instanceof Map)) return visible;
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) stored).entrySet());
        if (orderByChild != null) {
            entries.sort((a, b) -> {
                int byChild = compareValues(childValue(a.getValue()), childValue(b.getValue()));
                return byChild != 0 ? byChild : Repo.KEY_ORDER.compare(a.getKey(), b.getKey());
            });
        }
        int from = limitToLast > 0 ? Math.max(0, entries.size() - limitToLast) : 0;
        for (Map.Entry<String, Object> entry : entries.subList(from, entries.size())) {
            visible.put(entry.getKey(), Repo.deepCopy(entry.getValue()));
        }
        return visible;
    }

    /** The value this query shows: the whole location, or only its visible children. */
    Object visibleValue(Object stored, LinkedHashMap<String, Object> children) {
        if (orderByChild == null && limitToLast == 0) return Repo.deepCopy(stored);
        if (!(stored instanceof Map)) return Repo.deepCopy(stored);
        return children.isEmpty() ? null : children;
    }

    @SuppressWarnings("unchecked")
    private Object childValue(Object node) {
        Object value = node;
        for (String part : Repo.parsePath(orderByChild)) {
            if (!(value instanceof Map)) return null;
            value = ((Map<String, Object>) value).get(part);
        }
        return value;
    }

    /** Firebase's order of child values: none, false, true, numbers, strings, then objects. */
    private static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) return Integer.compare(rankA, rankB);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (Boolean.FALSE.equals(value)) return 1;
        if (Boolean.TRUE.equals(value)) return 2;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }
}
