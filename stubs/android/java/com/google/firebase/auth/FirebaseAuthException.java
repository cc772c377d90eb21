// Stand-in for Firebase Auth (not served by any registry here): only the members this app calls.
package com.google.firebase.auth;

public class FirebaseAuthException extends RuntimeException {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
