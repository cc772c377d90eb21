package io.aida.plato.attendance;

import io.aida.plato.models.Venue;

import q.z.d.j_2;

/**
 * Holds one route venue, which is never reassigned.
 */
public final class RouteHolder {
    private Venue route;

    public RouteHolder(Venue route) {
        j_2.e(route, "route");
        this.route = route;
    }

    public final Venue getRoute() {
        return this.route;
    }
}
