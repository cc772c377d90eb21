package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

/**
 * Wraps the "routes" array. Route lookups go through that list.
 */
public final class RouteContainer extends JsonModel {

    private final RouteList2 routes;

    public RouteContainer(JSONObject json) {
        super(json.toString());
        routes = new RouteList2(JsonParser.INSTANCE.getArray(json, "routes"));
    }

    public final Venue findRoute(String routeId) {
        return routes.findRoute(routeId);
    }

    public final RouteList2 getRoutes() {
        return routes;
    }

    /**
     * True when at least one route was parsed.
     */
    public final boolean hasRoutes() {
        return routes.size() > 0;
    }
}
