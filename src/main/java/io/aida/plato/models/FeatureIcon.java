/*
 * Wraps a feature icon's JSON and keeps only its name; the two URL lookups after it store nothing
 * in this class.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

public final class FeatureIcon extends JsonModel {
    private final String name;

    public FeatureIcon(JSONObject jsonObject) {
        super(jsonObject.toString());
        JsonParser jsonParser = JsonParser.INSTANCE;
        // A missing "name" gives "default".
        String name = jsonParser.getStringOrDefault(jsonObject, "name", "default");
        jsonParser.getStringOrDefault(jsonObject, "default_ios_url", "");
        jsonParser.getStringOrDefault(jsonObject, "selected_ios_url", "");

        this.name = name;
    }

    public final String getName() {
        return this.name;
    }
}
