package io.aida.plato.attendance

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.models.VenueList
import io.aida.plato.models.Venue
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.ImageUtils
import java.util.Arrays

/**
 * The routes to choose from before punching in. The selected route shows a check mark; a tap posts
 * a RouteHolder with the tapped route, which AttendanceFragment takes as the new selection.
 */
class RoutesAdapter(
        private val context: Context,
        private val routes: VenueList,
        level: Level,
        private val selectedRoute: Venue?
) : RecyclerView.Adapter<RoutesAdapter.RouteViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val themer = ColorTheme(context, level)
    private val checkedBitmap = ImageUtils.tintedBitmap(context, R.drawable.checked_black, themer.accentColor())

    override fun getItemCount(): Int = routes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouteViewHolder {
        return RouteViewHolder(inflater.inflate(R.layout.session_filter_item, parent, false))
    }

    override fun onBindViewHolder(holder: RouteViewHolder, position: Int) {
        val route = routes[position]
        holder.route = route
        holder.title.text = route.name
        holder.separator.visibility = if (position == 0) View.GONE else View.VISIBLE
        if (selectedRoute != null && selectedRoute.id == route.id) {
            holder.selected.visibility = View.VISIBLE
            holder.selected.setImageBitmap(checkedBitmap)
        } else {
            holder.selected.visibility = View.INVISIBLE
        }
    }

    inner class RouteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var route: Venue? = null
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
                route?.let { EventBus.getDefault().post(RouteHolder(it)) }
            }
        }
    }
}
