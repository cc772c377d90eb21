/*
 * Loads one user's attendance configuration as a RouteContainer, keeps it in a per-user route
 * cache, and always fetches it from a single fixed URL instead of a paged resource path.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.models.RouteContainer;
import io.aida.plato.repository.UserRouteCache;

public final class AttendanceConfigFeature extends BaseRemoteRepository<RouteContainer> {
    @Override
    protected String getResourcePath() {
        // buildQuery builds its URL without calling this method, so reaching this method is
        // treated as a state error.
        throw new IllegalStateException();
    }

    @Override
    protected String buildQuery(String before, String after) {
        // The before/after cursors are ignored, so every fetch requests the same configuration
        // URL.
        return this.getLevel().buildUrl(this.getEndpoint(), "attendances/configuration.json");
    }

    @Override
    protected String getVersion() {
        return "";
    }

    public AttendanceConfigFeature(Context context, String featureId, Level level) {
        super(context, featureId, level, new UserRouteCache(context, featureId, level));
    }
}
