// Stand-in for Firebase JobDispatcher, com.firebase.jobdispatcher (not served by any registry here): only the members this app calls.
package com.firebase.jobdispatcher;

/**
 * Schedules and cancels jobs through a Driver.
 */
public final class FirebaseJobDispatcher {
    public static final int CANCEL_RESULT_SUCCESS = 0;

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    /** Cancels the job with the tag; returns CANCEL_RESULT_SUCCESS or the driver's error code. */
    public int cancel(String tag) {
        return driver.cancel(tag);
    }
}
