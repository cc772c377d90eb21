/*
 * Holds the display settings for one countdown parsed from JSON: a background URL, a target date
 * and a colour string. Missing strings become empty.
 */
package io.aida.plato.models;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class CountdownSettings extends JsonModel {

    private final String backgroundUrl;

    private final Date countdownDate;

    private final String countdownColor;

    public CountdownSettings(JSONObject jsonObject) {
        super(jsonObject.toString());
        backgroundUrl = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "background_url", "");
        // Without a countdown value the target falls back to the moment this object was built, so
        // the date is never null from this default.
        countdownDate = JsonParser.INSTANCE.getDate(jsonObject, "countdown", new Date());
        countdownColor = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "countdown_color", "");
    }

    public final String getBackgroundUrl() {
        return backgroundUrl;
    }

    public final Date getCountdownDate() {
        return countdownDate;
    }

    public final String getCountdownColor() {
        return countdownColor;
    }
}
