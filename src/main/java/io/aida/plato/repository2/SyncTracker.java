package io.aida.plato.repository2;

import android.app.Activity;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.models.FeatureEvent;

/**
 * Records each organisation sync of a navigation screen as an analytics data point. The point is
 * queued locally and goes out with the next ItemSyncManager.syncAll.
 */
public final class SyncTracker {

    /**
     * Queues a "SYNC" data point for the signed-in user of the level, naming the screen that
     * started the sync.
     */
    public final void startTracking(Activity activity, Level level) {
        String userId = CurrentUser.INSTANCE.getUserId(activity, level);
        FeatureEvent event = FeatureEvent.factory.createEvent("SYNC", userId, null, activity.getClass().getSimpleName());
        new ItemSyncManager(activity, level).enqueue(event);
    }
}
