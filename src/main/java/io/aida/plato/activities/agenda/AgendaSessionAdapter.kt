/*
 * Binds agenda sessions to cards in a RecyclerView and lets the screen narrow the list by tracks,
 * locations and search text. The adapter keeps a working copy of the sessions. applyFilters stores
 * the filter values and resets the copy from the base items, getItemCount narrows that copy, and
 * onBindViewHolder reads from it by position, so the count must be taken before binding for
 * positions to line up. Each card shows the title, times, location, category image, a track badge
 * and, for logged-in users, an attending badge. SessionViewHolder styles each card once and opens
 * the session or location modal when tapped.
 */
package io.aida.plato.activities.agenda

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.squareup.picasso.Picasso

import io.aida.plato.Level
import io.aida.plato.activities.blog.LocationModalActivity
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.lists.ComparableListAdapter
import io.aida.plato.models.CalendarEvents
import io.aida.plato.models.LabelList
import io.aida.plato.models.NamedLocationList
import io.aida.plato.models.Session
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.repository2.SessionRsvpsFeature
import io.aida.plato.util.Action
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils

import java.util.ArrayList
import java.util.Arrays
import java.util.Locale

/**
 * Handle the binding of session data to session views in the agenda recycler view
 */
class AgendaSessionAdapter(
    private val context: Context,
    sessions: CalendarEvents<Session>,
    private val level: Level,
    private val featureId: String,
    private val layout: String
) : ComparableListAdapter<Session, AgendaSessionAdapter.SessionViewHolder>(sessions) {

    private val inflater = LayoutInflater.from(context)
    /**
     * Active filters; an empty list or blank search text means that filter is not applied.
     */
    private var filteredTracks = LabelList()
    private var filteredLocations = NamedLocationList()
    private var searchText = ""
    /**
     * Working copy that getItemCount narrows in place and onBindViewHolder indexes into;
     * applyFilters replaces it with a fresh copy of the base items.
     */
    private var sessions: CalendarEvents<Session>? = sessions.copy()
    private val themeHelper = ColorTheme(context, level)
    private val attendanceStore = SessionRsvpsFeature(context, featureId, level)
    private val labelProvider = LocalizedStringProvider(context, level)
    /**
     * Tinted once with the link color and reused for the location icon of every holder.
     */
    private val locationBitmap = ImageUtils.tintedBitmap(
        context,
        R.drawable.location_black_filled,
        themeHelper.linkColor()
    )
    /**
     * Read once at construction; it supplies the default image used when a session has no category
     * image.
     */
    private val eventConfig =
        OrganisationRepository(context, level).currentOrganisation

    /**
     * Narrows the working copy by each active filter in turn (tracks, then locations, then search)
     * and returns its size. Only the copy is replaced, never the base items, so applyFilters can
     * start over from the full list.
     */
    override fun getItemCount(): Int {
        // Apply the active filters to the working copy
        if (!filteredTracks.isEmpty()) {
            sessions = sessions!!.filterByTracks(filteredTracks)
        }
        if (!filteredLocations.isEmpty()) {
            sessions = sessions!!.filterByLocations(filteredLocations)
        }
        if (StringUtils.hasText(searchText)) {
            sessions = sessions!!.filterBySearch(searchText)
        }
        return sessions!!.count()
    }

    fun applyFilters(
        filteredTracks: LabelList,
        filteredLocations: NamedLocationList,
        searchText: String
    ) {
        // Starting from a fresh copy of the base items matters: without it, new filters would
        // apply to a list already narrowed by the old ones, and widening a filter could never
        // bring sessions back.
        this.sessions = (items as CalendarEvents<Session>).copy()
        this.filteredTracks = filteredTracks
        this.filteredLocations = filteredLocations
        this.searchText = searchText
        // A full refresh makes RecyclerView ask getItemCount again, which applies the new filters.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SessionViewHolder, position: Int) {
        // The position indexes the filtered copy, so it matches the count returned by
        // getItemCount.
        val session = sessions!![position]
        session.let {
            val title = session.title
            holder.itemView.findViewById<TextView>(R.id.title).text = title

            // The fixed English locale keeps the AM/PM marker in English whatever the device
            // locale; for example, 14:05 formats as 2:05 PM.
            val formatter = org.threeten.bp.format.DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
            holder.itemView.findViewById<TextView>(R.id.time).text =
                "${session.endTime.format(formatter)} - ${session.date.format(formatter)}"
            // The spoken form for screen readers uses the word to instead of a dash between the
            // two times.
            holder.itemView.findViewById<TextView>(R.id.time).contentDescription =
                "${session.endTime.format(formatter)} to ${session.date.format(formatter)}"
            // Cards without a location hide the row with INVISIBLE, which keeps its space in the
            // layout.
            session.location?.let {
                holder.itemView.findViewById<RelativeLayout>(R.id.location_container).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.location).text = it.title
            } ?: kotlin.run {
                holder.itemView.findViewById<RelativeLayout>(R.id.location_container).visibility =
                    View.INVISIBLE
            }

            val category = session.category

            // A category image URL is loaded with a placeholder shown while it downloads; a blank
            // URL and a missing category both fall back to the organisation's default image.
            category?.let {
                if (StringUtils.hasText(category.imageUrl)) {
                    Picasso.get().load(category.imageUrl).apply {
                        placeholder(R.drawable.image_loading_placeholder)
                        into(holder.itemView.findViewById<AspectImageView>(R.id.image))
                    }
                } else {
                    Picasso.get().load(eventConfig.storeConfig.defaultImageUrl())
                        .into(holder.itemView.findViewById<AspectImageView>(R.id.image))
                }
            } ?: kotlin.run {
                Picasso.get().load(eventConfig.storeConfig.defaultImageUrl())
                    .into(holder.itemView.findViewById<AspectImageView>(R.id.image))
            }

            // Only the first track gets a badge; with no track the badge is removed with GONE.
            val track = session.getFirstTrack()
            track?.let {
                holder.itemView.findViewById<RelativeLayout>(R.id.track_badge).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.track_name).text = track.title

                val color = track.color
                if (color != null) {
                    // The badge background is a GradientDrawable whose fill is set to the parsed
                    // track color, and the track name is then styled to suit that background
                    // color.
                    val colorAsInt = themeHelper.parseColor(color)
                    var drawable =
                        holder.itemView.findViewById<RelativeLayout>(R.id.track_badge).background as GradientDrawable
                    drawable.setColor(colorAsInt)

                    themeHelper.styleTextForBackground(
                        colorAsInt,
                        listOf(holder.itemView.findViewById<TextView>(R.id.track_name)),
                        emptyList()
                    )
                } else {
                    // Use a fallback color if we don't have one from the track
                    var drawable =
                        holder.itemView.findViewById<RelativeLayout>(R.id.track_badge).background as GradientDrawable
                    // With no track color, the badge uses the theme fallback fill and the track
                    // name uses the icon color.
                    drawable.setColor(themeHelper.fallbackColor())
                    holder.itemView.findViewById<TextView>(R.id.track_name)
                        .setTextColor(themeHelper.iconColor())
                }
            } ?: kotlin.run {
                holder.itemView.findViewById<RelativeLayout>(R.id.track_badge).visibility = View.GONE
            }
            // Stored so the click listeners, attached once when the holder is created, act on
            // whichever session the recycled holder shows now.
            holder.session = session

            // The attending badge is updated only through the login guard; inside it, the badge is
            // shown only when a stored RSVP for this session exists and is approved, and it is
            // hidden otherwise.
            LoginGuard.ifLoggedIn(context, level, object : Action {
                override fun perform() {
                    val sessionCheck = attendanceStore.getItem(session.identity)
                    sessionCheck?.let {
                        if (sessionCheck.isApproved) {
                            holder.itemView.findViewById<TextView>(R.id.rsvp_badge).visibility =
                                View.VISIBLE
                        } else {
                            holder.itemView.findViewById<TextView>(R.id.rsvp_badge).visibility =
                                View.GONE
                        }
                    } ?: kotlin.run {
                        holder.itemView.findViewById<TextView>(R.id.rsvp_badge).visibility = View.GONE
                    }
                }
            })

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionViewHolder {
        // attachToRoot is false because RecyclerView attaches the card itself; parent is still
        // passed so the layout params from the XML apply.
        val itemView: View? = inflater.inflate(R.layout.session_card, parent, false)
        return SessionViewHolder(itemView!!)
    }

    /**
     * An inner class, so it can reach the adapter's theme helper, context, level, feature id and
     * layout. Styling and listeners are set up once per holder here, while per-session content
     * comes from onBindViewHolder.
     */
    inner class SessionViewHolder(private val view: View) : ViewHolderBase(view) {

        var session: Session? = null

        init {
            // Set the background
            view.findViewById<RelativeLayout>(R.id.agenda_details_container)
                .setBackgroundColor(themeHelper.cardColor())

            // Open a session modal
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(context, FeatureItemModalActivity::class.java)
                    with(IntentBuilder(intent)) {
                        withLevel(level)
                        // Relies on onBindViewHolder having set session; the modal receives the
                        // session id and the feature id under these keys.
                        putExtra("item_id", session!!.identity)
                        putExtra("feature_id", featureId)
                        build()
                    }
                    context.startActivity(intent)
                }
            })

            // Open the location modal
            view.findViewById<RelativeLayout>(R.id.location_container)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Reads the bound session's location at tap time, so a recycled holder
                        // opens the location of the session it currently shows.
                        val location = session!!.location
                        // Opens the modal only when the location has an address or coordinates;
                        // otherwise the tap does nothing.
                        if (location != null && (location.hasAddress() || location.hasCoordinates())) {
                            val intent =
                                Intent(context, LocationModalActivity::class.java)
                            with(IntentBuilder(intent)) {
                                withLevel(level)
                                // The location is passed to the modal in its string form.
                                putExtra("location", location.toString())
                                build()
                            }
                            context.startActivity(intent)
                        }
                    }
                })

            // Styling that does not depend on the session runs once here rather than on every
            // bind.
            bindViews()
        }

        fun bindViews() {
            themeHelper.applyCardBackground(view)
            themeHelper.styleCardAll(
                itemView.findViewById(R.id.container),
                Arrays.asList<TextView>(
                    itemView.findViewById(R.id.location),
                    itemView.findViewById(R.id.time)
                ),
                Arrays.asList(itemView.findViewById<TextView>(R.id.title))
            )

            themeHelper.styleCard(
                itemView.findViewById<TextView>(R.id.rsvp_badge),
                Arrays.asList(itemView.findViewById<TextView>(R.id.rsvp_badge)),
                ArrayList<TextView>()
            )

            itemView.findViewById<AspectImageView>(R.id.location_image)
                .setImageBitmap(locationBitmap)

            itemView.findViewById<View>(R.id.top_separator)
                .setBackgroundColor(themeHelper.linkColor())

            itemView.findViewById<TextView>(R.id.rsvp_badge).text =
                labelProvider.getString("session.labels.attending")

            // Only the exact value layout_no_image hides the image container; any other layout
            // string shows it.
            if (layout == "layout_no_image") {
                itemView.findViewById<LinearLayout>(R.id.image_container).visibility = View.GONE
            } else {
                itemView.findViewById<LinearLayout>(R.id.image_container).visibility = View.VISIBLE
            }
        }
    }
}
