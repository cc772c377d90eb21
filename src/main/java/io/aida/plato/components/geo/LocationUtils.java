/*
 * Static helpers around Location.distanceBetween, which writes its answer into an output array, so
 * callers get the distance as a plain return value.
 */
package io.aida.plato.components.geo;

import android.location.Location;

/**
 * Distances on the earth's surface.
 */
public final class LocationUtils {

    private LocationUtils() {
    }

    /** Distance in metres between two latitude/longitude points. */
    public static float distanceBetween(double startLat, double startLng, double endLat, double endLng) {
        // A one-slot array is enough: the distance goes into slot 0, and the bearings are written
        // only when the array is longer.
        float[] results = new float[1];
        Location.distanceBetween(startLat, startLng, endLat, endLng, results);
        return results[0];
    }

    public static float distance(double startLat, double startLng, double endLat, double endLng) {
        return distanceBetween(startLat, startLng, endLat, endLng);
    }
}
