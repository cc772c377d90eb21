// Stand-in for Firebase Realtime Database (not served by any registry here): only the members this app calls.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
