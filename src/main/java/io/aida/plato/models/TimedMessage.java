/*
 * Wraps a timed message JSON object as a JsonModel, passing on its string form.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class TimedMessage extends JsonModel {
    public TimedMessage(JSONObject json) {
        super(json.toString());
        JsonParser.INSTANCE.getDate(json, "time");
        JsonParser.INSTANCE.getString(json, "message");
    }
}
