/*
 * Lists a session list's tracks followed by its locations as selectable rows under two sticky
 * headers. Each section shows at most four rows until its "more" label is tapped, which sets that
 * section's expanded flag and rebinds the whole list. Tapping a row toggles its track or location
 * in selectedTracks or selectedLocations, which callers read back and clearSelection empties.
 * Adapter positions are split by numTracksToShow: positions below it index tracks, the rest index
 * locations shifted down by that count.
 */
package io.aida.plato.activities.nunify.agenda

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.models.LabelList
import io.aida.plato.models.Label
import io.aida.plato.models.NamedLocation
import io.aida.plato.models.NamedLocationList
import io.aida.plato.models.SessionList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.StringUtils

class SessionFilterAdapter(private val context: Context, sessions: SessionList, level: Level, featureId: String,
                           filteredTracks: LabelList, filteredLocations: NamedLocationList)
    : RecyclerView.Adapter<SessionFilterAdapter.SessionViewHolder>(), StickyHeaderAdapter<SessionFilterAdapter.HeaderViewHolder> {

    private val locations: NamedLocationList = sessions.getLocations()
    private val tracks: LabelList = sessions.getTracks()

    /**
     * Starts as the very list object the caller passed in, so toggles made before clearSelection
     * add to and remove from that caller-owned list; clearSelection swaps in fresh empty lists.
     */
    var selectedTracks: LabelList = filteredTracks
        private set
    var selectedLocations: NamedLocationList = filteredLocations
        private set
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val themeHelper = ColorTheme(context, level)
    private val textProvider = LocalizedStringProvider(context, level)
    private var tracksExpanded = false
    private var locationsExpanded = false

    override fun getItemCount(): Int {
        // With 6 tracks and 3 locations, both collapsed, this is 4 + 3 = 7 rows.
        return numTracksToShow + numLocationsToShow
    }

    /**
     * The sticky header decoration draws one header per run of equal ids, so track rows share id 1
     * and location rows share id 2.
     */
    override fun getHeaderId(position: Int): Long {
        return if (position < numTracksToShow) {
            1L
        } else {
            2L
        }
    }

    fun clearSelection() {
        selectedLocations = NamedLocationList()
        selectedTracks = LabelList()
        notifyDataSetChanged()
    }

    override fun onBindHeaderViewHolder(headerViewHolder: HeaderViewHolder, position: Int) {
        if (position < numTracksToShow) {
            headerViewHolder.title.text = textProvider.getString("agenda_filter.labels.tracks")
        } else {
            headerViewHolder.title.text = textProvider.getString("agenda_filter.labels.locations")
        }
        headerViewHolder.bindHeader()
    }

    override fun onBindViewHolder(holder: SessionViewHolder, position: Int) {
        val numTracks = numTracksToShow
        // Holders are recycled, so the "more" label is hidden first and only re-shown for the one
        // row that qualifies below.
        holder.moreView.visibility = View.GONE
        if (position < numTracks) {
            holder.indicator.visibility = View.VISIBLE
            val track = tracks[position]
            holder.title.text = track.title
            holder.track = track
            // The other reference is cleared because the click listeners decide what a row is from
            // these fields: the row click checks track first, and the "more" click checks
            // location.
            holder.location = null
            if (StringUtils.isPresent(track.color)) {
                // The indicator's background must be a GradientDrawable for this cast and the one
                // in the fallback branch.
                val drawable = holder.indicator.background as GradientDrawable
                drawable.setColor(themeHelper.parseColor(track.color!!))
            } else {
                (holder.indicator.background as GradientDrawable).setColor(themeHelper.fallbackColor())
            }

            if (selectedTracks.contains(track)) {
                holder.selectedIcon.visibility = View.VISIBLE
            } else {
                holder.selectedIcon.visibility = View.INVISIBLE
            }

            // Only the last visible track row gets "more", and only while some tracks are hidden;
            // with 6 tracks, numTracks is 4, so position 3 shows it.
            if (!tracksExpanded && position == numTracks - 1 && numTracks != tracks.size) {
                holder.moreView.visibility = View.VISIBLE
            }
        } else {
            holder.indicator.visibility = View.GONE
            // With 4 track rows shown, position 5 maps to locations[1].
            val location = locations[position - numTracksToShow]
            holder.title.text = location.title
            holder.location = location
            holder.track = null
            if (selectedLocations.contains(location)) {
                holder.selectedIcon.visibility = View.VISIBLE
            } else {
                holder.selectedIcon.visibility = View.INVISIBLE
            }

            val numLocs = numLocationsToShow
            // With 4 track rows shown and 7 locations collapsed to 4, position 4 + 4 - 1 = 7 shows
            // "more".
            if (!locationsExpanded && position == numTracks + numLocs - 1 && numLocs != locations.size) {
                holder.moreView.visibility = View.VISIBLE
            }
        }

        holder.bindViews()
    }

    override fun onCreateHeaderViewHolder(viewGroup: ViewGroup): HeaderViewHolder {
        val view = inflater.inflate(R.layout.text_header_item, viewGroup, false)
        return HeaderViewHolder(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionViewHolder {
        val view = inflater.inflate(R.layout.session_filter_item, parent, false)
        return SessionViewHolder(view)
    }

    private val numLocationsToShow: Int
        get() {
            val count = locations.size
            // Collapsed sections are capped at four rows; a section with four or fewer items
            // always shows all of them.
            return if (!locationsExpanded && count > 4) {
                4
            } else {
                count
            }
        }

    private val numTracksToShow: Int
        get() {
            val count = tracks.size
            return if (!tracksExpanded && count > 4) {
                4
            } else {
                count
            }
        }

    /**
     * A full rebind is needed because getItemCount, the header split and the location indexes all
     * shift once the cap is lifted.
     */
    fun expandLocations() {
        locationsExpanded = true
        notifyDataSetChanged()
    }

    /**
     * Growing the track section pushes every location row to a higher position, so everything is
     * rebound.
     */
    fun expandTracks() {
        tracksExpanded = true
        notifyDataSetChanged()
    }


    inner class HeaderViewHolder(itemView: View) : ViewHolderBase(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)

        fun bindHeader() {
            // Styled through the shared ColorTheme on each header bind, so header rows follow the
            // theme for the given level.
            themeHelper.styleCard(itemView, listOf(title), ArrayList())
        }
    }

    inner class SessionViewHolder(itemView: View) : ViewHolderBase(itemView) {
        /**
         * Set by onBindViewHolder; a bound row holds a track or a location, with the other left
         * null.
         */
        var track: Label? = null
        var location: NamedLocation? = null
        val title: TextView = itemView.findViewById(R.id.title)
        private val card: View = itemView.findViewById(R.id.card)
        val selectedIcon: ImageView = itemView.findViewById(R.id.selected)
        val indicator: View = itemView.findViewById(R.id.indicator)
        val moreView: TextView = itemView.findViewById(R.id.more)
        private val separator: View = itemView.findViewById(R.id.card_separator)

        init {
            moreView.visibility = View.GONE

            // The selection lists and the check icon are updated in place without notifying the
            // adapter, so the icon changes at once and rebinding later shows the same state.
            itemView.setOnClickListener {
                val t = track
                val l = location
                if(t != null) {
                    if (selectedTracks.contains(t)) {
                        selectedTracks.remove(t)
                        selectedIcon.visibility = View.INVISIBLE
                    } else {
                        selectedTracks.add(t)
                        selectedIcon.visibility = View.VISIBLE
                    }
                } else {
                    if (selectedLocations.contains(l)) {
                        selectedLocations.remove(l)
                        selectedIcon.visibility = View.INVISIBLE
                    } else {
                        if(l != null) {
                            selectedLocations.add(l)
                        }
                        selectedIcon.visibility = View.VISIBLE
                    }
                }
            }

            moreView.setOnClickListener {
                // A row that holds a location belongs to the location section, so its "more" label
                // expands locations; any other row expands tracks.
                if (location != null) {
                    expandLocations()
                } else {
                    expandTracks()
                }
            }
        }


        fun bindViews() {
            themeHelper.styleCardAll(card, listOf(title), ArrayList())

            // The check icon is tinted with the theme's link color on every bind, rebuilding the
            // bitmap each time a row is bound.
            val bitmap = ImageUtils.tintedBitmap(context, R.drawable.modal_ok, themeHelper.linkColor())
            selectedIcon.setImageBitmap(bitmap)

            themeHelper.styleCardAll(moreView, listOf(moreView), ArrayList())
            // The separator uses the same link color as the check icon.
            separator.setBackgroundColor(themeHelper.linkColor())
        }
    }
}
