// Stand-in for Firebase Realtime Database (not served by any registry here): only the members this app calls.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The in-process database behind one URL: a tree of values shared by every FirebaseDatabase of
 * the process that uses the URL, with the listeners attached to it. Stored values are leaves
 * (String, Long, Double, Boolean) or non-empty maps of child name to value. Events reach the
 * listeners on the main thread, as with Firebase.
 */
final class Repo {
    /** Firebase's key order: keys that are 32-bit integers first, by value, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asInt(a);
        Integer ib = asInt(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private static final Map<String, Repo> REPOS = new HashMap<>();

    final String url;
    private TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final List<Registration> registrations = new ArrayList<>();
    private Handler handler;

    private Repo(String url) {
        this.url = url;
        TreeMap<String, Object> info = new TreeMap<>(KEY_ORDER);
        // The flag is fixed at true in this stub, unlike Firebase, where .info/connected follows
        // the client's actual link to the server and changes as that link drops and returns.
        info.put("connected", Boolean.TRUE);
        // The offset stays 0 here, while Firebase estimates it from the server's clock.
        info.put("serverTimeOffset", 0L);
        root.put(".info", info);
    }

    static synchronized Repo forUrl(String url) {
        String key = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        Repo repo = REPOS.get(key);
        if (repo == null) {
            repo = new Repo(key);
            REPOS.put(key, repo);
        }
        return repo;
    }

    private static Integer asInt(String key) {
        if (key.isEmpty() || key.length() > 11) return null;
        try {
            int value = Integer.parseInt(key);
            return String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static List<String> parsePath(String path) {
        List<String> parts = new ArrayList<>();
        if (path == null) return parts;
        for (String part : path.split("/")) {
            if (!part.isEmpty()) parts.add(part);
        }
        return parts;
    }

    // ---- values ------------------------------------------------------------------------------

    /** Turns a value given to setValue into the stored form; null for "no value". */
    static Object normalize(Object value) {
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && d >= Long.MIN_VALUE && d <= Long.MAX_VALUE && !Double.isInfinite(d)) {
                return (long) d;
            }
            return d;
        }
        if (value instanceof Character) return value.toString();
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) map.put(String.valueOf(entry.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) map.put(String.valueOf(i), child);
            }
            return map.isEmpty() ? null : map;
        }
        // Any other object is refused here, unlike Firebase, which turns a plain object into a map
        // of its public fields and getters.
        throw new DatabaseException("Unsupported value type " + value.getClass().getName());
    }

    /** The form getValue() returns: a fresh HashMap, or an ArrayList for array-like children. */
    @SuppressWarnings("unchecked")
    static Object toPlain(Object stored) {
        if (!(stored instanceof Map)) return stored;
        Map<String, Object> map = (Map<String, Object>) stored;
        int maxIndex = -1;
        boolean arrayLike = true;
        for (String key : map.keySet()) {
            Integer index = asInt(key);
            if (index == null || index < 0) {
                arrayLike = false;
                break;
            }
            maxIndex = Math.max(maxIndex, index);
        }
        if (arrayLike && maxIndex < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(maxIndex + 1, null));
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                list.set(Integer.parseInt(entry.getKey()), toPlain(entry.getValue()));
            }
            return list;
        }
        Map<String, Object> plain = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            plain.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return plain;
    }

    /** A copy of a stored value that later writes do not change. */
    @SuppressWarnings("unchecked")
    static Object deepCopy(Object stored) {
        if (!(stored instanceof Map)) return stored;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) stored).entrySet()) {
            copy.put(entry.getKey(), deepCopy(entry.getValue()));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    synchronized Object get(List<String> path) {
        Object node = root;
        for (String part : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(part);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    void set(List<String> path, Object value) {
        // Writes stay in this process and are never sent to a server or kept on disk, unlike
        // Firebase, which syncs them with its backend.
        Object stored = normalize(value);
        synchronized (this) {
            if (path.isEmpty()) {
                root = stored instanceof TreeMap ? (TreeMap<String, Object>) stored : new TreeMap<>(KEY_ORDER);
            } else {
                setIn(root, path, 0, stored);
            }
            for (Registration registration : new ArrayList<>(registrations)) {
                if (related(registration.query.path, path)) registration.refresh();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void setIn(TreeMap<String, Object> node, List<String> path, int index, Object value) {
        String key = path.get(index);
        if (index == path.size() - 1) {
            if (value == null) node.remove(key);
            else node.put(key, value);
            return;
        }
        Object child = node.get(key);
        TreeMap<String, Object> childMap;
        if (child instanceof TreeMap) {
            childMap = (TreeMap<String, Object>) child;
        } else {
            if (value == null) return;
            childMap = new TreeMap<>(KEY_ORDER);
            node.put(key, childMap);
        }
        setIn(childMap, path, index + 1, value);
        if (childMap.isEmpty()) node.remove(key);
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        for (int i = 0; i < n; i++) {
            if (!a.get(i).equals(b.get(i))) return false;
        }
        return true;
    }

    // ---- listeners ---------------------------------------------------------------------------

    synchronized void addRegistration(Registration registration) {
        registrations.add(registration);
        registration.refresh();
    }

    synchronized void removeRegistration(Query query, Object listener) {
        Iterator<Registration> it = registrations.iterator();
        while (it.hasNext()) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.query.path.equals(query.path)) {
                registration.active = false;
                it.remove();
            }
        }
    }

    private void post(Runnable event) {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.post(event);
    }

    /** One attached listener with the children (or value) it was last told about. */
    final class Registration {
        final Query query;
        final Object listener;
        final boolean once;
        volatile boolean active = true;
        private boolean initialized;
        private Object lastValue;
        private LinkedHashMap<String, Object> lastChildren = new LinkedHashMap<>();

        Registration(Query query, Object listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }

        void refresh() {
            LinkedHashMap<String, Object> children = query.visibleChildren(get(query.path));
            if (listener instanceof ValueEventListener) {
                Object value = query.visibleValue(get(query.path), children);
                if (initialized && Objects.equals(value, lastValue)) return;
                initialized = true;
                lastValue = value;
                DataSnapshot snapshot = new DataSnapshot(query.getRef(), value);
                ValueEventListener valueListener = (ValueEventListener) listener;
                if (once) {
                    active = false;
                    registrations.remove(this);
                    post(() -> valueListener.onDataChange(snapshot));
                } else {
                    post(() -> {
                        if (active) valueListener.onDataChange(snapshot);
                    });
                }
                return;
            }
            // Child listeners get only added, changed and removed events from refresh, which never
            // calls onChildMoved, unlike Firebase, which calls it when a child's sort position
            // changes.
            ChildEventListener childListener = (ChildEventListener) listener;
            DatabaseReference ref = query.getRef();
            for (Map.Entry<String, Object> entry : lastChildren.entrySet()) {
                if (!children.containsKey(entry.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(ref.child(entry.getKey()), entry.getValue());
                    post(() -> {
                        if (active) childListener.onChildRemoved(snapshot);
                    });
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> entry : children.entrySet()) {
                String previousKey = previous;
                DataSnapshot snapshot = new DataSnapshot(ref.child(entry.getKey()), entry.getValue());
                if (!lastChildren.containsKey(entry.getKey())) {
                    post(() -> {
                        if (active) childListener.onChildAdded(snapshot, previousKey);
                    });
                } else if (!Objects.equals(lastChildren.get(entry.getKey()), entry.getValue())) {
                    post(() -> {
                        if (active) childListener.onChildChanged(snapshot, previousKey);
                    });
                }
                previous = entry.getKey();
            }
            lastChildren = children;
        }
    }
}
