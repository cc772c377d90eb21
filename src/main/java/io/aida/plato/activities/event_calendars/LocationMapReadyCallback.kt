package io.aida.plato.activities.event_calendars

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Puts a marker on the location's coordinates and centres the map there once it is ready.
 */
class LocationMapReadyCallback(private val lat: Double, private val lng: Double) : OnMapReadyCallback {

    override fun onMapReady(map: GoogleMap) {
        val position = LatLng(lat, lng)
        map.addMarker(MarkerOptions().position(position))
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15f))
    }
}
