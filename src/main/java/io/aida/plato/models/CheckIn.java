/*
 * Wraps a check-in JSON object, keeping the raw JSON through JsonModel and exposing the location
 * id.
 */
package io.aida.plato.models;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class CheckIn extends JsonModel {
    private final String locationId;

    public CheckIn(JSONObject json) {
        super(json.toString());

        Intrinsics.checkNotNullParameter(json, "json");

        Date date = JsonParser.INSTANCE.getDate(json, "time");

        // location_id is required: a null value makes checkNotNull throw, so construction fails
        // instead of producing a check-in without a location.
        String locationId = JsonParser.INSTANCE.getString(json, "location_id");
        Intrinsics.checkNotNull(locationId);
        this.locationId = locationId;

        Double lat = JsonParser.INSTANCE.getDouble(json, "lat");
        Double lng = JsonParser.INSTANCE.getDouble(json, "lng");
    }

    public final String getLocationId() {
        return this.locationId;
    }
}
