/*
 * Holds one poll option parsed from JSON: its text, a required id and its vote count, which
 * defaults to 0 when "votes" is missing. A null id throws NullPointerException at construction.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.json.JSONObject;
import io.aida.plato.util.json.JsonParser;

public final class PollOption extends JsonModel {
    private final String option;
    private final String id;
    private final int votes;

    public PollOption(JSONObject jsonObject) {
        super(jsonObject.toString());
        option = JsonParser.INSTANCE.getString(jsonObject, "option");
        id = Objects.requireNonNull(JsonParser.INSTANCE.getString(jsonObject, "id"));
        votes = JsonParser.INSTANCE.getInt(jsonObject, "votes", 0);
    }

    public String getOption() {
        return option;
    }

    public String getId() {
        return id;
    }

    public int getVotes() {
        return votes;
    }
}
