/*
 * Wraps the routes array of a JSON object as a VenueList and passes route lookup to it. hasRoutes
 * is true when at least one route was parsed.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class RouteContainer extends JsonModel {

    private final VenueList routes;

    public RouteContainer(JSONObject json) {
        super(json.toString());
        routes = new VenueList(JsonParser.INSTANCE.getArray(json, "routes"));
    }

    public final Venue findRoute(String routeId) {
        return routes.findRoute(routeId);
    }

    public final VenueList getRoutes() {
        return routes;
    }

    public final boolean hasRoutes() {
        return routes.size() > 0;
    }
}
