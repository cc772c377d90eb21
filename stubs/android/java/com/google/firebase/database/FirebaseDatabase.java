// Stand-in for Firebase Realtime Database (not served by any registry here): only the members this app calls.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point: one instance per app and database URL. Every instance with the same URL shares
 * one in-process tree, so writes made by one user of the process reach the others' listeners.
 */
public class FirebaseDatabase {
    private static final String DEFAULT_URL = "https://default-rtdb.firebaseio.local";
    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();

    private final FirebaseApp app;
    private final Repo repo;

    private FirebaseDatabase(FirebaseApp app, Repo repo) {
        this.app = app;
        this.repo = repo;
    }

    public static FirebaseDatabase getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static FirebaseDatabase getInstance(String url) {
        return getInstance(FirebaseApp.getInstance(), url);
    }

    public static FirebaseDatabase getInstance(FirebaseApp app) {
        String url = app.getOptions().getDatabaseUrl();
        return getInstance(app, url != null ? url : DEFAULT_URL);
    }

    public static synchronized FirebaseDatabase getInstance(FirebaseApp app, String url) {
        String key = app.getName() + "|" + url;
        FirebaseDatabase database = INSTANCES.get(key);
        if (database == null) {
            database = new FirebaseDatabase(app, Repo.forUrl(url));
            INSTANCES.put(key, database);
        }
        return database;
    }

    public FirebaseApp getApp() {
        return app;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(repo, Repo.parsePath(""));
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(repo, Repo.parsePath(path));
    }
}
