// Stand-in for Firebase Auth (not served by any registry here): only the members this app calls.
package com.google.firebase.auth;

/**
 * The signed-in user.
 */
public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
