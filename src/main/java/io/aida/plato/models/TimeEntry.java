/*
 * Parses a time-tracking record whose required item_id serves as its cache key. It keeps the route
 * id and the punch-in and punch-out times as unparsed strings, and turns the location and
 * route_locations arrays into LocationEvent and CheckIn lists. The two JSON getters rebuild arrays
 * from those lists by reparsing each element's toString text, so they reflect the lists as they
 * stand at call time.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonParser;

public final class TimeEntry
    extends CachedItem {
    private final List<LocationEvent> locations;
    private final List<CheckIn> routeLocations;
    private final String itemId;
    private final String routeId;
    private final String punchInTime;
    private final String punchOutTime;

    @Override
    public String getKey() {
        // itemId is null-checked in the constructor, so every constructed TimeEntry returns a
        // non-null key.
        return this.itemId;
    }

    public final List<LocationEvent> getLocations() {
        // Returns the list the entry holds, not a copy, so changes made through it also show up in
        // getLocationsJson.
        return this.locations;
    }

    public final JsonArrayBuilder getLocationsJson() {
        JsonArrayBuilder locationsArray = new JsonArrayBuilder();
        Iterator<LocationEvent> iterator = this.locations.iterator();

        while (iterator.hasNext()) {
            JsonModel location = iterator.next();

            try {
                // Each element is rebuilt as a JSONObject from its toString text. Text that does
                // not parse becomes a RuntimeException wrapping the JSONException, so one bad
                // element aborts the whole array.
                locationsArray.add(new JSONObject(location.toString()));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        return locationsArray;
    }

    public final String getPunchInTime() {
        return this.punchInTime;
    }

    public final String getPunchOutTime() {
        return this.punchOutTime;
    }

    public final String getRouteId() {
        return this.routeId;
    }

    public final List<CheckIn> getRouteLocations() {
        return this.routeLocations;
    }

    public final JsonArrayBuilder getRouteLocationsJson() {
        JsonArrayBuilder locationsArray = new JsonArrayBuilder();
        Iterator<CheckIn> iterator = this.routeLocations.iterator();

        while (iterator.hasNext()) {
            JsonModel location = iterator.next();

            try {
                // The same conversion as in getLocationsJson, applied to the check-ins in list
                // order.
                locationsArray.add(new JSONObject(location.toString()));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        return locationsArray;
    }

    public TimeEntry(JSONObject json) {
        super(json.toString());
        String itemId = JsonParser.INSTANCE.getString(json, "item_id");
        Objects.requireNonNull(itemId);
        this.itemId = itemId;
        // Unlike item_id, route_id and the punch times are not null-checked, so they hold whatever
        // getString yields.
        this.routeId = JsonParser.INSTANCE.getString(json, "route_id");
        // Locations are read from the singular key location, and check-ins from route_locations.
        JSONArray locationArray = JsonParser.INSTANCE.getArray(json, "location");
        JSONArray routeLocationArray = JsonParser.INSTANCE.getArray(json, "route_locations");

        punchInTime = JsonParser.INSTANCE.getString(json, "punch_in_time");
        punchOutTime = JsonParser.INSTANCE.getString(json, "punch_out_time");

        List<LocationEvent> locationList = new ArrayList<>();

        int i = 0;
        for (int length = locationArray.length(); i < length; ++i) {
            JSONObject locationObject = JsonParser.INSTANCE.getObjectAt(locationArray, i);
            // A null from getObjectAt at any index stops construction with a NullPointerException,
            // so both lists hold only parsed entries, in array order.
            Objects.requireNonNull(locationObject);
            locationList.add(new LocationEvent(locationObject));
        }

        List<CheckIn> routeLocationList = new ArrayList<>();

        int j = 0;
        for (int k = routeLocationArray.length(); j < k; ++j) {
            JSONObject locationObject = JsonParser.INSTANCE.getObjectAt(routeLocationArray, j);
            Objects.requireNonNull(locationObject);
            routeLocationList.add(new CheckIn(locationObject));
        }
        this.locations = locationList;
        this.routeLocations = routeLocationList;
    }
}
