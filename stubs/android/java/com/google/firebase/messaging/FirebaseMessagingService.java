// Stand-in for Firebase Cloud Messaging's service (push can't be had here; no registry serves the client):
// a plain Service whose message and token callbacks a test or the platform calls directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with each data message that arrives for this app. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when the push service hands this device a new registration token. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
