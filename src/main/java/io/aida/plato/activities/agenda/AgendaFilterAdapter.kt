/*
 * Lists the tracks and then the locations of a session list as tappable filter rows under two
 * sticky headers, "tracks" and "locations". Each section shows at most four rows until the "more"
 * row at its end is tapped, which expands that section for good and rebinds everything. Tapping a
 * row adds or removes its track or location in selectedTracks or selectedLocations, which start as
 * the lists the caller passed in and are read back from the public getters. Every position is
 * turned into a section and an index by the same split at numTracksToShow(), so the count, header
 * and bind methods must all use it.
 */
package io.aida.plato.activities.agenda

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
import java.util.Arrays

class AgendaFilterAdapter(
    context: Context,
    sessions: SessionList,
    level: Level,
    featureId: String,
    filteredTracks: LabelList,
    filteredLocations: NamedLocationList
) :
    RecyclerView.Adapter<AgendaFilterAdapter.FilterItemViewHolder>(), StickyHeaderAdapter<AgendaFilterAdapter.HeaderViewHolder> {


    /**
     * A row holds either a track or a location; a non-null track marks a track row, otherwise it
     * is a location row. A click toggles the item in the matching selection list and flips the
     * check icon directly, without asking the adapter to rebind.
     */
    inner class FilterItemViewHolder(itemView: View) : ViewHolderBase(itemView) {

        val titleView: TextView = itemView.findViewById(R.id.title)
        private val cardView: View = itemView.findViewById(R.id.card)
        val selectedIcon: ImageView = itemView.findViewById(R.id.selected)
        val indicatorView: View = itemView.findViewById(R.id.indicator)
        val moreView: TextView = itemView.findViewById(R.id.more)
        private val cardSeparator: View = itemView.findViewById(R.id.card_separator)

        var track: Label? = null
        var location: NamedLocation? = null

        init {
            moreView.visibility = View.GONE
            itemView.setOnClickListener {
                // Copied into locals so Kotlin can smart-cast the mutable properties inside the
                // checks below.
                val track = this.track
                val location = this.location
                if (track != null) {
                    if (selectedTracks.contains(track)) {
                        selectedTracks.remove(track)
                        selectedIcon.visibility = View.INVISIBLE
                    } else {
                        selectedTracks.add(track)
                        selectedIcon.visibility = View.VISIBLE
                    }
                } else {
                    if (selectedLocations.contains(location)) {
                        selectedLocations.remove(location)
                        selectedIcon.visibility = View.INVISIBLE
                    } else {
                        if (location != null) {
                            selectedLocations.add(location)
                        }
                        selectedIcon.visibility = View.VISIBLE
                    }

                }
            }

            // A row with a location lies in the locations section, so only that section is
            // expanded; any other row expands the tracks.
            moreView.setOnClickListener {
                if (location != null) {
                    expandLocations()
                } else {
                    expandTracks()
                }
            }
        }

        fun applyStyles() {
            // The check icon is the modal_ok drawable tinted with the theme's link color.
            val bmp =
                ImageUtils.getBitmap(context, R.drawable.modal_ok, styler.linkColor())
            styler.styleCardAll(cardView, Arrays.asList(this.titleView), ArrayList())
            selectedIcon.setImageBitmap(bmp)

            styler.styleCardAll(moreView, Arrays.asList(moreView), ArrayList())
            cardSeparator.setBackgroundColor(styler.linkColor())

        }
    }

    inner class HeaderViewHolder(itemView: View) : ViewHolderBase(itemView) {

        val titleView: TextView = itemView.findViewById(R.id.title)

        fun applyStyles() {
            styler.styleCard(itemView, Arrays.asList(titleView), ArrayList())
        }

    }


    private val context: Context

    private val inflater: LayoutInflater

    private val styler: ColorTheme

    private val translator: LocalizedStringProvider

    /**
     * The setter is private, so the lists are replaced only by the init block and clearSelection;
     * taps change their contents in place.
     */
    var selectedTracks = LabelList()
        private set

    var selectedLocations = NamedLocationList()
        private set

    private val locations: NamedLocationList

    private val tracks: LabelList

    /**
     * Nothing in this adapter sets these back to false, so an expanded section stays expanded for
     * the life of the adapter.
     */
    private var locationsExpanded: Boolean = false
    private var tracksExpanded: Boolean = false


    init {
        this.context = context
        this.locations = sessions.getLocations()
        this.tracks = sessions.tracks
        this.selectedTracks = filteredTracks
        this.selectedLocations = filteredLocations
        this.inflater = LayoutInflater.from(context)
        this.styler = ColorTheme(context, level)
        this.translator = LocalizedStringProvider(context, level)
    }

    /**
     * Caps a collapsed section at four rows; for example 7 locations show 4 collapsed and 7
     * expanded, while 3 locations always show 3.
     */
    private fun numLocationsToShow(): Int {
        var numLocations = locations.count()
        if (!locationsExpanded && (numLocations > 4)) {
            numLocations = 4
        }
        return numLocations
    }

    private fun numTracksToShow(): Int {
        var numTracks = tracks.count()
        if (!tracksExpanded && numTracks > 4) {
            numTracks = 4
        }
        return numTracks

    }

    /**
     * For example 6 tracks and 2 locations, both collapsed, give 4 + 2 = 6 rows.
     */
    override fun getItemCount(): Int {
        return numTracksToShow() + numLocationsToShow()
    }

    // header id: tracks section or locations section
    override fun getHeaderId(position: Int): Long {
        // The sticky header decoration groups consecutive positions by this id, so all track rows
        // share id 1 and all location rows share id 2.
        return if (position < numTracksToShow()) 1 else 2
    }

    /**
     * Fresh empty lists take the place of the old ones, so the lists passed in at construction are
     * not emptied; the rebind hides every check icon.
     */
    fun clearSelection() {
        selectedLocations = NamedLocationList()
        selectedTracks = LabelList()
        notifyDataSetChanged()
    }

    override fun onBindHeaderViewHolder(holder: HeaderViewHolder, position: Int) {
        // Uses the same split as getHeaderId so each header's title matches its section.
        if (position < numTracksToShow()) {
            holder.titleView.text = translator.getString("agenda_filter.labels.tracks")
        } else {
            holder.titleView.text = translator.getString("agenda_filter.labels.locations")
        }
        holder.applyStyles()
    }

    override fun onBindViewHolder(holder: FilterItemViewHolder, position: Int) {
        val numTracks = numTracksToShow()
        // Holders are reused, so "more" is hidden first and shown again only on the row that needs
        // it.
        holder.moreView.visibility = View.GONE
        if (position < numTracks) { //tracks
            holder.indicatorView.visibility = View.VISIBLE
            // Track rows come first, so a position below numTracks is the track index itself.
            val track = tracks.get(position)
            holder.titleView.text = track.title
            holder.track = track
            holder.location = null
            // The indicator background must be a GradientDrawable; a track with no color gets the
            // theme's fallback color.
            if (StringUtils.isNotEmpty(track.color)) {
                (holder.indicatorView.background as GradientDrawable).setColor(
                    styler.parseColor(
                        track.color!!
                    )
                )
            } else {
                (holder.indicatorView.background as GradientDrawable).setColor(styler.fallbackColor())
            }

            if (selectedTracks.contains(track)) {
                holder.selectedIcon.visibility = View.VISIBLE
            } else {
                holder.selectedIcon.visibility = View.INVISIBLE
            }

            // "More" goes on the last visible track only while the list is cut short; with 6
            // tracks collapsed, numTracks is 4 and position 3 shows it.
            if (!tracksExpanded && position == (numTracks - 1) && (numTracks != tracks.count())) {
                holder.moreView.visibility = View.VISIBLE
            }
        } else { //locations
            holder.indicatorView.visibility = View.GONE
            // Location rows start after the visible tracks; with 4 tracks shown, position 5 maps
            // to location 1.
            val location = locations.get(position - numTracks)
            holder.titleView.text = location.title
            holder.location = location
            holder.track = null
            if (selectedLocations.contains(location)) {
                holder.selectedIcon.visibility = View.VISIBLE
            } else {
                holder.selectedIcon.visibility = View.INVISIBLE
            }

            val numLocations = numLocationsToShow()

            // With 4 tracks shown and 6 locations collapsed, numLocations is 4, so "more" appears
            // at position 4 + 4 - 1 = 7.
            if (!locationsExpanded && position == (numTracks + numLocations - 1) && (numLocations != locations.count())) {
                holder.moreView.visibility = View.VISIBLE
            }
        }

        holder.applyStyles()

    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): HeaderViewHolder {
        return HeaderViewHolder(inflater.inflate(R.layout.text_header_item, parent, false))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterItemViewHolder {
        val itemView = inflater.inflate(R.layout.session_filter_item, parent, false)
        return FilterItemViewHolder(itemView)
    }

    /**
     * A full rebind is needed because the item count and the position of each "more" row both
     * change.
     */
    fun expandLocations() {
        locationsExpanded = true
        notifyDataSetChanged()
    }

    fun expandTracks() {
        tracksExpanded = true
        notifyDataSetChanged()
    }
}
