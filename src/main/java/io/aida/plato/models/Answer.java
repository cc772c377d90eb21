/*
 * Builds an immutable answer from a JSON object, handing the raw JSON text to the superclass and
 * keeping the author, the text and a correctness flag. Construction throws NullPointerException if
 * the parser returns null for "id" or "user".
 */
package io.aida.plato.models;

import java.util.Objects;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class Answer extends JsonModel {

    private final User user;
    private final String text;
    private final boolean correct;

    public Answer(JSONObject jsonObject) {
        super(jsonObject.toString());

        // The id is checked for presence but not stored, so an answer without one is rejected.
        Objects.requireNonNull(JsonParser.getString(jsonObject, "id"));
        user = new User(Objects.requireNonNull(JsonParser.getObject(jsonObject, "user")));
        // Missing text becomes an empty string, so getText never returns null.
        text = JsonParser.getStringOrDefault(jsonObject, "text", "");
        correct = JsonParser.getBoolean(jsonObject, "is_correct", false);
    }

    public boolean isCorrect() {
        return correct;
    }

    public String getText() {
        return text;
    }

    public User getUser() {
        return user;
    }
}
