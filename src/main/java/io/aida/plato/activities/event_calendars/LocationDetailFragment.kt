/*
 * Shows one named location: its title, its address and an embedded map. The location is parsed in
 * onCreate from the JSON in the "location" argument. initViews reuses a map fragment already in
 * the container or adds a new one, and sends an IllegalStateException from that step to Sentry.
 * bindLocation, run from initViews2, fills the text and map only when there are coordinates. If
 * there are none but check-in is allowed, it shows just the text and hides the map.
 */
package io.aida.plato.activities.event_calendars

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.SupportMapFragment
import io.aida.plato.base.StarterFragment
import io.aida.plato.models.NamedLocation
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.json.JsonParser
import io.sentry.Sentry
import java.util.Arrays

class LocationDetailFragment : StarterFragment() {

    private var location: NamedLocation? = null

    private lateinit var titleView: TextView

    private lateinit var addressView: TextView

    private var mapFragment: SupportMapFragment? = null

    private lateinit var mapContainer: View

    override fun getLayoutResId(): Int {
        return R.layout.location
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments!!
        val locationJson = arguments.getString("location")!!
        location = NamedLocation(JsonParser.parseObject(locationJson))
    }

    override fun initViews() {
        titleView = requireView().findViewById(R.id.location_name)
        addressView = requireView().findViewById(R.id.location_address)
        mapContainer = requireView().findViewById(R.id.map_container)
        try {
            // Looking for an existing fragment first stops a recreated view from stacking a second
            // map in the same container.
            mapFragment = childFragmentManager.findFragmentById(R.id.map_container) as SupportMapFragment?
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance()
                childFragmentManager.beginTransaction().replace(R.id.map_container, mapFragment!!).commit()
            }
        } catch (e: IllegalStateException) {
            // The error is only reported, so mapFragment can stay null afterwards.
            Sentry.capture(e)

        }

    }

    override fun refresh() {
        val styler = themer
        styler.styleCardAll(requireView(), Arrays.asList(titleView, addressView), ArrayList())
    }

    override fun initData() {

    }

    override fun initViews2() {
        bindLocation()
        fadeOutProgress()
    }

    override fun onContentShown() {

    }

    protected fun bindLocation() {
        // This branch needs a location with both lat and lng set.
        if (location != null && location!!.lat != null && location!!.lng != null) {
            val lat = location!!.lat
            val lng = location!!.lng
            titleView.text = location!!.title
            addressView.text = location!!.address
            mapContainer.setOnClickListener {
                // Tapping the map opens a directions URL to these coordinates, for example
                // "daddr=12.5,77.6", in whatever app handles ACTION_VIEW for it.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=$lat,$lng"))
                startActivity(intent)
            }
            mapFragment!!.getMapAsync(LocationMapReadyCallback(lat, lng))
        } else if (location != null && location!!.canCheckin) {
            if (!location!!.hasCoordinates()) {
                titleView.text = location!!.title
                addressView.text = location!!.address
                // With no coordinates there is nothing to plot, so the map container is removed
                // from the layout.
                mapContainer.visibility = View.GONE
            }
        }

    }


    override fun onDestroyView() {
        super.onDestroyView()

    }
}
