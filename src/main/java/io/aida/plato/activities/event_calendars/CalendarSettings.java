package io.aida.plato.activities.event_calendars;

import io.aida.plato.models.JsonAccessor;

import org.json.JSONObject;

/**
 * Read-only view of an event calendar feature's config. A missing key gives the default named in
 * each getter.
 */
public final class CalendarSettings {
    private final JsonAccessor settings;

    public CalendarSettings(JsonAccessor featureConfig) {
        // A null config (feature not found) becomes an empty object, so every getter returns its
        // default.
        if (featureConfig == null) {
            this.settings = new JsonAccessor(new JSONObject());
        } else {
            this.settings = featureConfig;
        }
    }

    /**
     * True shows a month calendar above the list; false lists the events only.
     */
    public final boolean isMonthView() {
        return this.settings.getBoolean("month_view", true);
    }

    public final boolean isTimeVisible() {
        return this.settings.getBoolean("show_time", true);
    }

    public final boolean isRsvpEnabled() {
        return this.settings.getBoolean("allow_rsvp", true);
    }

    public final boolean isRatingEnabled() {
        return this.settings.getBoolean("allow_ratings", true);
    }

    public final boolean isQandaEnabled() {
        return this.settings.getBoolean("allow_questions", true);
    }

    public final boolean isNotesEnabled() {
        return this.settings.getBoolean("allow_notes", true);
    }

    public final boolean isSpeakersEnabled() {
        return this.settings.getBoolean("show_speakers", true);
    }

    public final boolean showRsvpAvatars() {
        return this.settings.getBoolean("show_rsvp_avatars", true);
    }
}
