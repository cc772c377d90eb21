/*
 * Reads a venue's contact details, map coordinates, info tabs, cover strings and optional
 * countdown from JSON, and keeps the raw JSON through JsonModel. The info tabs are built as a
 * TabList with the tab type "info". Phone, email, website and the coordinates are stored as the
 * parser returns them, with no null checks. The countdown colour falls back to an empty string.
 */
package io.aida.plato.models;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class VenueDetails extends JsonModel {

    private final String email;
    /**
     * These are boxed Doubles, which, unlike primitive double, can hold null.
     */
    private final Double lat;
    private final Double lng;
    private final String phone;
    private final TabList infoTabs;
    private final String website;
    private final StringList cover;
    private final String countdownColor;
    private final Date countdown;

    public VenueDetails(JSONObject jsonObject) {

        super(jsonObject.toString());

        phone = JsonParser.INSTANCE.getString(jsonObject, "phone");
        email = JsonParser.INSTANCE.getString(jsonObject, "email");
        website = JsonParser.INSTANCE.getString(jsonObject, "website");
        String getIdentity = JsonParser.INSTANCE.getString(jsonObject, "identity");
        JSONArray infoTabsJSONArray = JsonParser.INSTANCE.getArray(jsonObject, "info_tabs");
        infoTabs = new TabList(infoTabsJSONArray, "info");
        lat = JsonParser.INSTANCE.getDouble(jsonObject, "lat");
        lng = JsonParser.INSTANCE.getDouble(jsonObject, "lng");
        JSONArray coverJSONArray = JsonParser.INSTANCE.getArray(jsonObject, "cover");
        cover = new StringList(coverJSONArray);

        // The countdown is read only when the key is present as a string, and getDate
        // gets the current time as its fallback. In every other case it stays null, which is what
        // hasCountdown checks.
        String countdownDate = JsonParser.INSTANCE.getString(jsonObject, "countdown");
        countdown = (countdownDate != null) ? JsonParser.INSTANCE.getDate(jsonObject, "countdown", new Date()) : null;
        // The colour defaults to an empty string when the key is absent, whether or not a
        // countdown is set.
        countdownColor = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "countdown_color", "");
    }

    public final Date getCountdown() {
        return countdown;
    }

    public final String getCountdownColor() {
        return countdownColor;
    }

    public final StringList getCover() {
        return cover;
    }

    public final String getEmail() {
        return email;
    }

    public final Double getLat() {
        return lat;
    }

    public final Double getLng() {
        return lng;
    }

    public final String getPhone() {
        return phone;
    }

    public final TabList getInfoTabs() { return infoTabs; }

    public final String getWebsite() {
        return website;
    }

    public final boolean hasCountdown() {
        // True only when the countdown key held a string at construction, following the check in
        // the constructor.
        return countdown != null;
    }
}
