/*
 * Keeps the current user's time entries in a per-user attendance cache and gives the base
 * repository one "attendances" endpoint for every entry.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.data.loader.FeatureRepository;
import io.aida.plato.models.TimeEntry;
import io.aida.plato.repository.UserAttendanceCache;

public final class AttendanceFeature extends FeatureRepository<TimeEntry> {
    @Override
    public String getItemEndpoint(String itemId) {
        // itemId is ignored, so every time entry is sent to the same feature-level attendances
        // URL.
        return this.getLevel().buildFeatureJsonUrl(this.getFeatureId(), "attendances");
    }

    public AttendanceFeature(Context context, String featureId, Level level) {
        super(context, featureId, level, new UserAttendanceCache(context, level, CurrentUser.INSTANCE.getUserId(context, level), featureId));
    }
}
