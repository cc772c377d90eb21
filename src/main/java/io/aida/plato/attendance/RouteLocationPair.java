package io.aida.plato.attendance;

import android.location.Location;

import io.aida.plato.models.Location2;

import q.z.d.j_2;

/**
 * Pairs a route point with a device location. Neither reference is reassigned after construction.
 */
public final class RouteLocationPair {
    private Location2 routeLocation;
    private Location location;

    public RouteLocationPair(Location2 routeLocation, Location location) {
        j_2.e(routeLocation, "routeLocation");
        j_2.e(location, "location");
        this.routeLocation = routeLocation;
        this.location = location;
    }

    public final Location getLocation() {
        return this.location;
    }

    public final Location2 getRouteLocation() {
        return this.routeLocation;
    }
}
