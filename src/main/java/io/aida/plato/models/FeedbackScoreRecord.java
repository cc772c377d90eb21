/*
 * Reads one feedback score entry from JSON. It needs a nested feedback_provider object and takes
 * an optional score string, while the base model keeps the raw JSON text.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class FeedbackScoreRecord extends JsonModel {

    private final FeedbackProvider feedbackProvider;
    private final String score;

    public FeedbackScoreRecord(JSONObject json) {
        super(json.toString());

        // Throws NullPointerException when feedback_provider cannot be read as an object.
        feedbackProvider = new FeedbackProvider(Objects.requireNonNull(JsonParser.INSTANCE.getObject(json, "feedback_provider")));
        // A missing score falls back to the text NA.
        score = JsonParser.INSTANCE.getStringOrDefault(json, "score", "NA");
    }

    public FeedbackProvider getFeedbackProvider() {
        return feedbackProvider;
    }

    public String getScore() {
        return score;
    }
}
