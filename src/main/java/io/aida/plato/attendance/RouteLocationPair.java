/*
 * Pairs a named route location with an Android Location so a route point and a device position
 * travel together; both are required non-null and exposed only through getters.
 */
package io.aida.plato.attendance;

import android.location.Location;

import io.aida.plato.models.NamedLocation;

import kotlin.jvm.internal.Intrinsics;

public final class RouteLocationPair {
    private NamedLocation routeLocation;
    private Location location;

    public RouteLocationPair(NamedLocation routeLocation, Location location) {
        Intrinsics.checkNotNullParameter(routeLocation, "routeLocation");
        Intrinsics.checkNotNullParameter(location, "location");
        this.routeLocation = routeLocation;
        this.location = location;
    }

    public final Location getLocation() {
        return this.location;
    }

    public final NamedLocation getRouteLocation() {
        return this.routeLocation;
    }
}
