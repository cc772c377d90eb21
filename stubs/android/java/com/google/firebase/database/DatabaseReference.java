// Stand-in for Firebase Realtime Database (not served by any registry here): only the members this app calls.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * A location in the database: read through the Query listeners, written with setValue.
 */
public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandomChars = new int[12];

    DatabaseReference(Repo repo, List<String> path) {
        super(repo, path, null, 0);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Repo.parsePath(pathString));
        return new DatabaseReference(repo, childPath);
    }

    /** A child with a new, time-ordered unique key. */
    public DatabaseReference push() {
        return child(nextPushId());
    }

    /**
     * The write goes straight to the in-process tree and the returned task is already complete,
     * unlike Firebase, which completes it only when the server accepts the write and fails it when
     * the write is denied.
     */
    public Task<Void> setValue(Object value) {
        repo.set(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** The last part of the path; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(repo, new ArrayList<>(path.subList(0, path.size() - 1)));
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    @Override
    public String toString() {
        return repo.url + "/" + String.join("/", path);
    }

    private static synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        boolean duplicateTime = now == lastPushTime;
        lastPushTime = now;
        char[] timeChars = new char[8];
        for (int i = 7; i >= 0; i--) {
            timeChars[i] = PUSH_CHARS.charAt((int) (now % 64));
            now = now / 64;
        }
        StringBuilder id = new StringBuilder(new String(timeChars));
        if (!duplicateTime) {
            for (int i = 0; i < 12; i++) lastRandomChars[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastRandomChars[i] == 63) {
                lastRandomChars[i] = 0;
                i--;
            }
            if (i >= 0) lastRandomChars[i]++;
        }
        for (int i = 0; i < 12; i++) id.append(PUSH_CHARS.charAt(lastRandomChars[i]));
        return id.toString();
    }
}
