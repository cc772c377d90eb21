package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import io.aida.plato.util.json.JsonParser;

public final class VenueList extends ArrayList<Venue> {
    /**
     * Venues keep array order, and a null element throws NullPointerException.
     */
    public VenueList(JSONArray routes) {
        for (int i = 0; i < routes.length(); i++) {
            add(new Venue(Objects.requireNonNull(JsonParser.INSTANCE.getObjectAt(routes, i))));
        }
    }


    /**
     * Linear search that returns the first venue whose id equals routeId under Objects.equals, or
     * null if there is none.
     */
    public Venue findRoute(String routeId) {
        for (Venue route : this) {
            if (Objects.equals(route.getId(), routeId)) {
                return route;
            }
        }
        return null;
    }
}
