/*
 * Reads three profile feature flags from a JSON settings accessor, passing true as the default for
 * the activity log and calendar flags and false for the points flag. The settings field is never
 * null once the constructor has run.
 */
package io.aida.plato.activities.profile;

import io.aida.plato.models.JsonAccessor;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileSettings {
    private JsonAccessor settings;

    /**
     * A null argument is replaced by an accessor over an empty JSONObject, so each getter works on
     * an object with no keys rather than on null.
     */
    public ProfileSettings(JsonAccessor settings)
    {
        if(settings == null)
        {
            this.settings = new JsonAccessor(new JSONObject());
        } else
        {
            this.settings = settings;
        }
    }

    public final Boolean isActivityLogEnabled()
    {
        JsonAccessor accessor = this.settings;
        Intrinsics.checkNotNull(accessor);
        return accessor.getBoolean("show_activity_log", true);
    }

    public final Boolean isCalendarEnabled()
    {
        JsonAccessor accessor = this.settings;
        Intrinsics.checkNotNull(accessor);
        return accessor.getBoolean("show_calendar", true);
    }

    public final Boolean isPointsEnabled()
    {
        JsonAccessor accessor = this.settings;
        Intrinsics.checkNotNull(accessor);
        return accessor.getBoolean("show_points", false);
    }
}
