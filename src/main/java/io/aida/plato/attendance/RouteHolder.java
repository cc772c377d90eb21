/*
 * Holds one non-null Venue, which the constructor requires and getRoute returns unchanged.
 */
package io.aida.plato.attendance;

import io.aida.plato.models.Venue;

import kotlin.jvm.internal.Intrinsics;

public final class RouteHolder {
    private Venue route;

    public RouteHolder(Venue route) {
        Intrinsics.checkNotNullParameter(route, "route");
        this.route = route;
    }

    public final Venue getRoute() {
        return this.route;
    }
}
