/*
 * Builds an immutable round of a word-drawing game from JSON: id, drawer, time, word, status,
 * position and total rounds. "id" and "drawer" are required, and construction throws if the parser
 * returns null for either.
 */
package io.aida.plato.models;

import java.util.Date;
import java.util.Objects;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class WordDrawing extends JsonModel {

    private final String id;
    private final User drawer;
    private final Date time;
    private final String word;
    private final int status;
    private final int position;
    private final int totalRounds;

    public WordDrawing(JSONObject jsonObject) {
        super(jsonObject.toString());
        // A null id makes the constructor throw NullPointerException.
        id = Objects.requireNonNull(JsonParser.getString(jsonObject, "id"));
        // The drawer object must be present; it is parsed into a User straight away.
        drawer = new User(Objects.requireNonNull(JsonParser.getObject(jsonObject, "drawer")));
        // No default is given here, so getTime may return null when "time" is absent or
        // unparsable.
        time = JsonParser.getDate(jsonObject, "time");
        // A missing word becomes an empty string, so getWord never returns null.
        word = JsonParser.getStringOrDefault(jsonObject, "word", "");
        // Status, position and total rounds each default to 0 when absent.
        status = JsonParser.getInt(jsonObject, "status", 0);
        position = JsonParser.getInt(jsonObject, "position", 0);
        totalRounds = JsonParser.getInt(jsonObject, "total_rounds", 0);
    }

    public User getDrawer() {
        return drawer;
    }

    public Date getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public int getTotalRounds() {
        return totalRounds;
    }

    public String getWord() {
        return word;
    }

    public int getPosition() {
        return position;
    }

    public String getId() {
        return id;
    }
}
