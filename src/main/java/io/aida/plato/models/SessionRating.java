/*
 * Holds one session's rating and feedback parsed from JSON, keyed by session id for the CachedItem
 * contract; the rating is stored as text and turned into a number only when read.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class SessionRating extends CachedItem {
    private final String feedback;
    private final String rating;
    private final String sessionId;

    @Override
    public String getKey() {
        return this.sessionId;
    }

    public SessionRating(JSONObject jsonObject) {
        super(jsonObject.toString());
        String rating = JsonParser.INSTANCE.getString(jsonObject, "rating");
        // rating and session_id are required, and either one missing throws NullPointerException.
        Objects.requireNonNull(rating);
        this.rating = rating;

       this.feedback = JsonParser.INSTANCE.getString(jsonObject, "feedback");
        String sessionId = JsonParser.INSTANCE.getString(jsonObject, "session_id");
        Objects.requireNonNull(sessionId);
        this.sessionId = sessionId;


    }

   public final String getFeedback() {
        return feedback;
    }

    /**
     * Parses on each call; e.g. "4.5" gives 4.5, and text that is not a number throws
     * NumberFormatException.
     */
    public final double getRatingValue() {
        return Double.parseDouble(rating);
    }
}
