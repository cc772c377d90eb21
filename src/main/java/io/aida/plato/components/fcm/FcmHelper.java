/*
 * Queues a push-registration job: the level's toJson() value and the user id travel as intent
 * extras to RegistrationIntentService, whose job queue runs each start in turn.
 */
package io.aida.plato.components.fcm;

import android.content.Context;
import android.content.Intent;

import io.aida.plato.Level;

/**
 * Starts push registration for a signed-in user of a level.
 */
public final class FcmHelper {

    private FcmHelper() {
    }

    public static void register(Context context, Level level, String userId) {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        intent.putExtra("level", level.toJson());
        intent.putExtra("user_id", userId);
        RegistrationIntentService.enqueueWork(context, intent);
    }
}
