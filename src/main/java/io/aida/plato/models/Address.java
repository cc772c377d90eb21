/*
 * Holds an address string plus optional latitude and longitude read from a JSON object, and passes
 * the raw JSON text to its JsonModel base. Each of the three values may be null, so callers check
 * hasCoordinates before using the pair.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class Address extends JsonModel {
    @Nullable
    private final String address;

    @Nullable
    private final Double latitude;

    @Nullable
    private final Double longitude;

    @Nullable
    public final String getAddress() {
        return this.address;
    }

    @Nullable
    public final Double getLatitude() {
        return this.latitude;
    }

    @Nullable
    public final Double getLongitude() {
        return this.longitude;
    }

    /**
     * True only when both latitude and longitude are set; one without the other gives false.
     */
    public final boolean hasCoordinates() {
        boolean lat = false;
        boolean lon = false;

        if (this.latitude != null) {
            lat = true;
        }

        if (this.longitude != null) {
            lon = true;
        }

        return lat && lon;
    }

    /**
     * Reads the keys 'address', 'lat' and 'lng'; the fields accept null for whatever JsonParser
     * returns on a key it cannot read.
     */
    public Address(@NotNull final JSONObject json) {
        super(json.toString());
        address = JsonParser.INSTANCE.getString(json,"address");
        latitude = JsonParser.INSTANCE.getDouble(json,"lat");
        longitude = JsonParser.INSTANCE.getDouble(json,"lng");
    }

    /**
     * getLat and getLng are short aliases for getLatitude and getLongitude.
     */
    public final Double getLat() {
        return getLatitude();
    }

    public final Double getLng() {
        return getLongitude();
    }
}
