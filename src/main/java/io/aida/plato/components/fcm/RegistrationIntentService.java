package io.aida.plato.components.fcm;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

/**
 * Background job that registers this device for push notifications. Callers start it while
 * CurrentUser reports no registered push token; the job is queued through JobIntentService, so
 * repeated starts run one after another.
 *
 * The push-token hand-over itself needs the Firebase Cloud Messaging client, which is not part of
 * this build's libraries, and the sources name no server endpoint for the token. Until both exist
 * the job leaves the "registered" flag unset, so registration is attempted again on the next
 * start.
 */
public class RegistrationIntentService extends JobIntentService {

    private static final int JOB_ID = 1001;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, RegistrationIntentService.class, JOB_ID, intent);
    }

    public static void start(Context context, Intent intent) {
        enqueueWork(context, intent);
    }

    public static void startRegistration(Context context, Intent intent) {
        enqueueWork(context, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
    }
}
