/*
 * Reads badge printing settings from JSON, with a default for every field except the template, and
 * derives a guest limit from the adult and kid caps.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

public final class BadgeSettings extends JsonModel {
    private final String badgeTemplateJson;
    private final boolean allowPlusOnes;
    private final int maxAdults;
    private final int maxKids;
    private final double paperHeight;
    private final double paperWidth;

    public BadgeSettings(JSONObject json) {
        super(json.toString());
        JsonParser jsonParser = JsonParser.INSTANCE;
        // With the defaults, plus-ones are off, one adult is allowed and no kids, so a bare object
        // allows a single guest.
        boolean allowPlusOnes = jsonParser.getBoolean(json, "allow_plus_ones", false);
        int maxAdults = jsonParser.getInt(json, "max_adults", 1);
        int maxKids = jsonParser.getInt(json, "max_kids", 0);
        // Width and height both default to 2.4 when their keys are absent.
        double paperWidth = jsonParser.getDoubleOrDefault(json, "paper_width", 2.4d);
        double paperHeight = jsonParser.getDoubleOrDefault(json, "paper_height", 2.4d);
        // The template is kept as a raw JSON string and is not parsed here.
        String badgeTemplateJson = jsonParser.getString(json, "badge_template_json");

        this.allowPlusOnes = allowPlusOnes;
        this.maxAdults = maxAdults;
        this.maxKids = maxKids;
        this.paperWidth = paperWidth;
        this.paperHeight = paperHeight;
        this.badgeTemplateJson = badgeTemplateJson;
    }

    public final String getBadgeTemplateJson() {
        return this.badgeTemplateJson;
    }

    public final int getMaxAdults() {
        return this.maxAdults;
    }

    public final int getMaxKids() {
        return this.maxKids;
    }

    public final double getPaperHeight() {
        return this.paperHeight;
    }

    public final double getPaperWidth() {
        return this.paperWidth;
    }

    public final boolean getAllowPlusOnes() {
        return this.allowPlusOnes;
    }

    /**
     * Adds the two caps: maxAdults 2 and maxKids 3 give 5, and all defaults give 1.
     */
    public final int getMaxGuests() {
        return this.maxAdults + this.maxKids;
    }
}
