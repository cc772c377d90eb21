/*
 * A place parsed from JSON, with a title, an address, optional coordinates, an id and a check-in
 * flag. hasAddress, hasCoordinates and hasDetails report which parts are present, so callers can
 * decide what to show.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class NamedLocation extends JsonModel {

    private final String title;
    private final String address;
    private final Double lat;
    private final Double lng;
    private final String id;
    private final boolean canCheckin;


    /**
     * id must be present or the not-null check fails, and can_checkin defaults to false. title,
     * address, lat and lng are kept as getString and getDouble return them, so either coordinate
     * may be null.
     */
    public NamedLocation(JSONObject jsonObject) {
        super(jsonObject.toString());
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        this.title = JsonParser.INSTANCE.getString(jsonObject, "title");
        this.address = JsonParser.INSTANCE.getString(jsonObject, "address");
        this.lat = JsonParser.INSTANCE.getDouble(jsonObject, "lat");
        this.lng = JsonParser.INSTANCE.getDouble(jsonObject, "lng");
        String s = JsonParser.INSTANCE.getString(jsonObject, "id");
        Intrinsics.checkNotNull(s);
        this.id = s;
        new BeaconList(JsonParser.INSTANCE.getArray(jsonObject, "beacons"));
        this.canCheckin = JsonParser.INSTANCE.getBoolean(jsonObject, "can_checkin", false);
        new AppNotificationList(JsonParser.INSTANCE.getArray(jsonObject, "notifications"));
    }

    public final boolean getCanCheckin() {
        return this.canCheckin;
    }


    public final String getAddress() {
        return this.address;
    }

    public final Double getLat() {
        return this.lat;
    }

    public final Double getLng() {
        return this.lng;
    }

    public final boolean hasAddress() {
        // True only when StringUtils.isNotEmpty accepts the address; this also drives hasDetails.
        return StringUtils.isNotEmpty(this.address);
    }

    public final boolean hasCoordinates() {
        // Both coordinates are needed, so a latitude without a longitude counts as no coordinates.
        return (lat == null || lng == null) ? false : true;
    }

    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    /** A location has details to show when it has an address. */
    public final boolean hasDetails() {
        return hasAddress();
    }
}
