/*
 * Holds the feedback text and rating for one event, parsed from a JSON object, and keys it by
 * event id through getKey for the CachedItem contract.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class EventFeedback extends CachedItem {
    private final String feedback;
    private final String rating;
    private final String eventId;

    @Override
    public String getKey() {
        return this.eventId;
    }

    public EventFeedback(JSONObject jsonObject) {
        super(jsonObject.toString());
        // The rating is kept as text, and a missing rating becomes "0"; feedback is read with no
        // default.
        this.rating = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "rating", "0");
        this.feedback = JsonParser.INSTANCE.getString(jsonObject, "feedback");
        String eventId = JsonParser.INSTANCE.getString(jsonObject, "event_id");
        // An object without event_id throws NullPointerException here, because the event id is the
        // key that getKey returns.
        Objects.requireNonNull(eventId);
        this.eventId = eventId;
    }

    public final String getFeedback() {
        return this.feedback;
    }

    public final String getRating() {
        return this.rating;
    }
}
