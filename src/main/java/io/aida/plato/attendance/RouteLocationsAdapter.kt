package io.aida.plato.attendance

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.models.NamedLocation
import io.aida.plato.models.NamedLocationList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.ToastUtils
import java.util.Arrays

/**
 * The locations of the selected route. Visited ones show a check mark. Until punch-out, a tap on
 * a location that allows check-in posts a RouteLocationPair with the device's current location,
 * which AttendanceFragment stores as a check-in.
 */
class RouteLocationsAdapter(
        private val context: Context,
        private val locations: NamedLocationList,
        level: Level,
        private val checkedIn: NamedLocationList,
        private val punchedOut: Boolean
) : RecyclerView.Adapter<RouteLocationsAdapter.LocationViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val themer = ColorTheme(context, level)
    private val checkedBitmap = ImageUtils.tintedBitmap(context, R.drawable.checked_black, themer.accentColor())

    override fun getItemCount(): Int = locations.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder {
        return LocationViewHolder(inflater.inflate(R.layout.session_filter_item, parent, false))
    }

    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) {
        val location = locations[position]
        holder.location = location
        holder.title.text = location.title
        holder.separator.visibility = if (position == 0) View.GONE else View.VISIBLE
        if (checkedIn.contains(location)) {
            holder.selected.visibility = View.VISIBLE
            holder.selected.setImageBitmap(checkedBitmap)
        } else {
            holder.selected.visibility = View.INVISIBLE
        }
        holder.itemView.alpha = if (punchedOut || !location.canCheckin) 0.5f else 1f
    }

    private fun currentLocation(): Location? {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var best: Location? = null
        for (provider in manager.getProviders(true)) {
            val candidate = manager.getLastKnownLocation(provider) ?: continue
            if (best == null || candidate.time > best.time) {
                best = candidate
            }
        }
        return best
    }

    inner class LocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var location: NamedLocation? = null
        val card: View = itemView.findViewById(R.id.card)
        val separator: View = itemView.findViewById(R.id.card_separator)
        val title: TextView = itemView.findViewById(R.id.title)
        val selected: ImageView = itemView.findViewById(R.id.selected)

        init {
            itemView.findViewById<View>(R.id.indicator).visibility = View.GONE
            itemView.findViewById<View>(R.id.more).visibility = View.GONE
            themer.styleCard(card, Arrays.asList(title), ArrayList())
            separator.setBackgroundColor(themer.linkColor())
            itemView.setOnClickListener {
                val routeLocation = location ?: return@setOnClickListener
                if (punchedOut || !routeLocation.canCheckin || checkedIn.contains(routeLocation)) {
                    return@setOnClickListener
                }
                val deviceLocation = currentLocation()
                if (deviceLocation == null) {
                    ToastUtils.showError(context, "Unable to get your location")
                } else {
                    EventBus.getDefault().post(RouteLocationPair(routeLocation, deviceLocation))
                }
            }
        }
    }
}
