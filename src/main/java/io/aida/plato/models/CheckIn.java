package io.aida.plato.models;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class CheckIn extends JsonModel {
    private final String locationId;

    /**
     * Only location_id is kept, and it is required; a missing value throws from checkNotNull.
     */
    public CheckIn(JSONObject jSONObject) {
        super(jSONObject.toString());

        Intrinsics.checkNotNullParameter(jSONObject, "json");

        Date date = JsonParser.INSTANCE.getDate(jSONObject, "time");

        String string = JsonParser.INSTANCE.getString(jSONObject, "location_id");
        Intrinsics.checkNotNull(string);
        this.locationId = string;

        Double d = JsonParser.INSTANCE.getDouble(jSONObject, "lat");
        Double d2 = JsonParser.INSTANCE.getDouble(jSONObject, "lng");
    }

    public final String getLocationId() {
        return this.locationId;
    }
}
