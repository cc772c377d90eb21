// Stand-in for Firebase JobDispatcher, com.firebase.jobdispatcher (not served by any registry here): only the members this app calls.
package com.firebase.jobdispatcher;

import android.content.Context;

/**
 * The Google Play services scheduler. No job is ever scheduled through it in this app, so
 * cancelling a tag finds nothing to stop and succeeds.
 */
public final class GooglePlayDriver implements Driver {
    public GooglePlayDriver(Context context) {
    }

    @Override
    public int cancel(String tag) {
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }
}
