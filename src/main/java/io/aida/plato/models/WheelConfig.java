/*
 * Passes a wheel configuration's JSON to JsonModel. The constructor reads each key with the parser
 * but stores no field of its own, so nothing beyond JsonModel's state is kept.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

public final class WheelConfig extends JsonModel {
    public WheelConfig(JSONObject jsonObject) {
        super(jsonObject.toString());
        JsonParser jsonParser = JsonParser.INSTANCE;
        jsonParser.getString(jsonObject, "identity");
        jsonParser.getString(jsonObject, "wheel_image_url");
        jsonParser.getString(jsonObject, "arrow_image_url");
        jsonParser.getInt(jsonObject, "number_of_segments", 0);
        jsonParser.getInt(jsonObject, "registration_position", 0);
        jsonParser.getBoolean(jsonObject, "leads_enabled", true);
    }
}
