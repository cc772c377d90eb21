/*
 * Gives read-only access to tracking settings kept as JSON. Each getter reads one key and falls
 * back to a fixed default when that key is absent. A null input is replaced by an empty JSON
 * object, so in that case every getter returns its default.
 */
package io.aida.plato.attendance;

import io.aida.plato.models.JsonAccessor;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class TrackingSettings {
    private JsonAccessor settings;

    public TrackingSettings(final JsonAccessor json) {
        // With null input: canCheckinLocations is false, isTrackingEnabled is true, the four punch
        // times are empty strings and the tracking frequency is 15.
        if (json == null) {
            this.settings = new JsonAccessor(new JSONObject());
        } else {
            this.settings = json;
        }
    }

    public final boolean canCheckinLocations() {
        JsonAccessor accessor = this.settings;
        Intrinsics.checkNotNull(accessor);
        return accessor.getBoolean("can_checkin_locations", false);
    }

    public final boolean isTrackingEnabled() {
        JsonAccessor accessor = this.settings;
        Intrinsics.checkNotNull(accessor);
        // Tracking defaults to on when the key is missing, while location check-in defaults to
        // off.
        return accessor.getBoolean("enable_tracking", true);
    }

    public final String getPunchInAfterTime() {
        JsonAccessor accessor = this.settings;
        Intrinsics.checkNotNull(accessor);
        // The four punch time getters share one pattern, each reading its own key with an empty
        // string as the fallback.
        return accessor.getString("punch_in_after_time", "");
    }

    public final String getPunchInBeforeTime() {
        JsonAccessor accessor = this.settings;
        Intrinsics.checkNotNull(accessor);
        return accessor.getString("punch_in_before_time", "");
    }

    public final String getPunchOutAfterTime() {
        JsonAccessor accessor = this.settings;
        Intrinsics.checkNotNull(accessor);
        return accessor.getString("punch_out_after_time", "");
    }

    public final String getPunchOutBeforeTime() {
        JsonAccessor accessor = this.settings;
        Intrinsics.checkNotNull(accessor);
        return accessor.getString("punch_out_before_time", "");
    }

    public final int getTrackingFrequency() {
        JsonAccessor accessor = this.settings;
        Intrinsics.checkNotNull(accessor);
        // Unlike the other getters this reads an integer, and 15 is returned when the key is
        // absent.
        return accessor.getInt("tracking_frequency", 15);
    }
}
