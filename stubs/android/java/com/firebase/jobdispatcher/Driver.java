// Stand-in for Firebase JobDispatcher, com.firebase.jobdispatcher (not served by any registry here): only the members this app calls.
package com.firebase.jobdispatcher;

/**
 * The backend that schedules and cancels jobs.
 */
public interface Driver {
    int cancel(String tag);
}
