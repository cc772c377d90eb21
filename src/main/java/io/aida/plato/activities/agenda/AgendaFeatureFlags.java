package io.aida.plato.activities.agenda;

import io.aida.plato.models.JsonAccessor;

/**
 * Read-only view over the agenda config. Each flag has a default that applies when its key is
 * missing.
 */
public final class AgendaFeatureFlags {

    private JsonAccessor config;

    public AgendaFeatureFlags(JsonAccessor config) {
        this.config = config;
    }

    public boolean allowChat() {
        return config.getBoolean("allow_chat", true);
    }

    public boolean allowFilters() {
        return config.getBoolean("allow_filters", true);
    }

    public boolean allowReplyToQuestions() {
        // Off unless configured, like up/down voting and post-session ratings. The other flags
        // default to on.
        return config.getBoolean("allow_reply_to_questions", false);
    }

    public boolean allowUpDownVoteQuestions() {
        return config.getBoolean("allow_up_down_vote_questions", false);
    }

    public boolean allowQuestions() {
        return config.getBoolean("allow_questions", true);
    }

    public String getCardLayout() {
        // show_category_image false gives "layout_no_image". A missing key or true gives
        // "layout_default".
        return config.getBoolean("show_category_image", true) ? "layout_default" : "layout_no_image";
    }

    public boolean allowRatingsPostSession() {
        return config.getBoolean("allow_ratings_post_session", false);
    }

    public boolean allowRatings() {
        return config.getBoolean("allow_ratings", true);
    }

    public boolean allowRsvp() {
        return config.getBoolean("allow_rsvp", true);
    }

    public boolean isSearchEnabled() {
        return config.getBoolean("search_enabled", true);
    }

    public boolean showAttendees() {
        return config.getBoolean("show_attendees", true);
    }

    public boolean allowNotes() {
        return config.getBoolean("allow_notes", true);
    }
}
