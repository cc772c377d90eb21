/*
 * Shows agenda sessions as themed cards in a list and opens session, location or registration
 * screens when they are tapped. The unfiltered sessions stay in the base adapter's items, while
 * sessionList is a working copy. updateFilters stores track, location and search filters and
 * rebuilds that copy, and getItemCount then narrows it, so onBindViewHolder indexes into the
 * narrowed list. Each SessionViewHolder styles its card once when created. onBindViewHolder fills
 * in the per-session text, images and badges and stores the session on the holder for its click
 * handlers.
 */
package io.aida.plato.activities.nunify.agenda

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.squareup.picasso.Picasso

import io.aida.plato.AppConfig
import io.aida.plato.Level
import io.aida.plato.Plato
import io.aida.plato.activities.blog.LocationModalActivity
import io.aida.plato.activities.nunify.event_home.EventHomeModalActivity
import io.aida.plato.activities.nunify.event_registration.EventRegistrationFormModalActivity
import io.aida.plato.base.events.LoginRequestEvent
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.lists.ComparableListAdapter
import io.aida.plato.models.LabelList
import io.aida.plato.models.CalendarEvents
import io.aida.plato.models.NamedLocationList
import io.aida.plato.models.PlatoApp
import io.aida.plato.models.Session
import io.aida.plato.models.SessionList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.repository2.SessionRsvpsFeature
import io.aida.plato.repository2.UserApi
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils

import java.util.Locale

/**
 * layout only decides whether the image column is shown, and featureId is passed on when a session
 * modal opens.
 */
class AgendaAdapter(private val context: Context, sessions: SessionList, private val level: Level, private val featureId: String, private val layout: String) : ComparableListAdapter<Session, AgendaAdapter.SessionViewHolder>(sessions) {
    /**
     * Because this reassigns sessionList, the count and the positions read by onBindViewHolder
     * both come from the narrowed list. Filters run in the order track, location, search, each on
     * the previous result; an empty filter or a blank searchText leaves the list as it is.
     */
    override public fun getItemCount(): Int {
        // Narrow the session copy by the active filters before counting
        if (!trackFilter.isEmpty()) {
            sessionList = sessionList!!.filterByTracks(trackFilter)
        }
        if (!locationFilter.isEmpty()) {
            sessionList = sessionList!!.filterByLocations(locationFilter)
        }
        if (StringUtils.isPresent(searchText)) {
            sessionList = sessionList!!.filterBySearch(searchText)
        }
        return sessionList!!.size
    }

    /**
     * Active filters, empty until updateFilters sets them.
     */
    private var trackFilter: LabelList
    private var locationFilter: NamedLocationList
    private var searchText: String
    /**
     * Working list that getItemCount narrows; updateFilters rebuilds it from the unfiltered items.
     */
    private var sessionList: CalendarEvents<Session>?

    private val inflater: LayoutInflater
    private val themeHelper: ColorTheme
    private val sessionSettings: PlatoApp
    private val labelProvider: LocalizedStringProvider
    /**
     * Location icon tinted with the theme link color, built once here and set on every holder by
     * applyStyles.
     */
    private val locationPlaceholder: Bitmap

    init {
        inflater = LayoutInflater.from(context)
        themeHelper = ColorTheme(context, level)
        trackFilter = LabelList()
        locationFilter = NamedLocationList()
        searchText = ""
        sessionList = sessions.copy()
        labelProvider = LocalizedStringProvider(context, level)
        SessionRsvpsFeature(context, featureId, level)
        val orgRepository = OrganisationRepository(context, level)
        // Read once; onBindViewHolder falls back to its store default image when a session has no
        // category image.
        sessionSettings = orgRepository.currentOrganisation
        locationPlaceholder = ImageUtils.tintedBitmap(context, R.drawable.location_black_filled, themeHelper.linkColor())
    }

    /**
     * Reads from the filtered sessionList, so positions match the count getItemCount last
     * returned.
     */
    override public fun onBindViewHolder(holder: SessionViewHolder, position: Int) {
        val session = sessionList!!.get(position)
        val session_title = session.title
        val title = holder.itemView.findViewById(R.id.title) as TextView
        title.text = session_title
        // Hour and minute with AM/PM in English, e.g. 14:05 becomes "2:05 PM".
        val fmt = org.threeten.bp.format.DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
        val time = holder.itemView.findViewById(R.id.time) as TextView
        // Shows endTime first, then date, joined by " - "; the content description below reads the
        // same two values with " to " between them for screen readers.
        time.text = session.endTime.format(fmt) + " - " + session.date.format(fmt)
        time.contentDescription = session.endTime.format(fmt) + " to " + session.date.format(fmt)
        if (session.location != null) {
            val location_container = holder.itemView.findViewById(R.id.location_container) as RelativeLayout
            location_container.visibility = View.VISIBLE
            val location = holder.itemView.findViewById(R.id.location) as TextView
            location.text = session.location.title
        } else {
            // INVISIBLE rather than GONE keeps the container's space in the layout.
            val location_container = holder.itemView.findViewById(R.id.location_container) as RelativeLayout
            location_container.visibility = View.INVISIBLE
        }
        val sessionCategory = session.category

        // Category image, otherwise the store's default image
        if (sessionCategory != null && StringUtils.isPresent(sessionCategory.imageUrl)) {
            // The placeholder shows while the category image loads.
            Picasso.get()
                    .load(sessionCategory.imageUrl)
                    .placeholder(R.drawable.image_loading_placeholder)
                    .into(holder.itemView.findViewById(R.id.image) as AspectImageView)
        } else {
            // Also taken when the category exists but its imageUrl is blank; no placeholder is set
            // on this path.
            Picasso.get()
                    .load(sessionSettings.storeConfig.defaultImageUrl)
                    .into(holder.itemView.findViewById(R.id.image) as AspectImageView)
        }
        // Visibility is set in both branches because holders are reused for other sessions.
        if (session.isStreamLive) {
            val view = holder.itemView.findViewById(R.id.live_now) as TextView
            view.visibility = View.VISIBLE
        } else {
            val view = holder.itemView.findViewById(R.id.live_now) as TextView
            view.visibility = View.GONE
        }

        val foundTrack = session.firstTrack
        if (foundTrack != null) {
            val track_holder = holder.itemView.findViewById(R.id.track_badge) as RelativeLayout
            track_holder.visibility = View.VISIBLE
            val track_name = holder.itemView.findViewById(R.id.track_name) as TextView
            track_name.text = foundTrack.title
            // With a track color the badge is filled with it and themeHelper styles the name text
            // against it; without one the fallback color and icon color are used instead.
            val strColor = foundTrack.color
            if (strColor != null) {
                val color = themeHelper.parseColor(strColor)
                val drawable = (holder.itemView.findViewById(R.id.track_badge) as RelativeLayout).background as GradientDrawable
                drawable.setColor(color)
                themeHelper.styleTextForBackground(color, listOf(holder.itemView.findViewById(R.id.track_name) as TextView), emptyList())
            } else {
                val drawable = (holder.itemView.findViewById(R.id.track_badge) as RelativeLayout).background as GradientDrawable
                drawable.setColor(themeHelper.fallbackColor())
                track_name.setTextColor(themeHelper.iconColor())
            }
        } else {
            val track_holder = holder.itemView.findViewById(R.id.track_badge) as RelativeLayout
            track_holder.visibility = View.GONE
        }
        // The click listeners set up in SessionViewHolder's init read this field when tapped.
        holder.session = session
    }

    /**
     * Every card uses the same layout; viewType is ignored.
     */
    override public fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionViewHolder {
        val view = inflater.inflate(R.layout.nunify_session_card, parent, false)
        return SessionViewHolder(view)
    }

    /**
     * Copies the unfiltered items again before storing the new filters, so earlier narrowing does
     * not stack. notifyDataSetChanged then leads to getItemCount applying the new filters.
     */
    fun updateFilters(filteredTracks: LabelList, filteredLocations: NamedLocationList, searchText: String) {
        sessionList = (items as CalendarEvents<Session>).copy()
        this.trackFilter = filteredTracks
        this.locationFilter = filteredLocations
        this.searchText = searchText
        notifyDataSetChanged()
    }

    /**
     * Replaces the working list without notifying the view; the current filters are applied again
     * on the next getItemCount.
     */
    fun updateSessions(sessions: SessionList) {
        sessionList = sessions.copy()
    }

    /**
     * Inner so it can use the adapter's context, level, featureId, theme and layout.
     */
    inner class SessionViewHolder(private val view: View) : ViewHolderBase(view) {
        var session: Session? = null

        init {
            val agenda_details_container = itemView.findViewById(R.id.agenda_details_container) as RelativeLayout
            agenda_details_container.setBackgroundColor(themeHelper.cardColor())
            // Registration is checked at tap time. A registered user gets the session modal for
            // this holder's session and featureId; anyone else goes through showRegistrationModal.
            view.setOnClickListener {
                if (LoginGuard.isRegistered(context, level)) {
                    val intent = Intent(context, NunifySessionModalActivity::class.java)
                    val myIntentBuilder = IntentBuilder(intent)
                    myIntentBuilder.addLevel(level)
                    myIntentBuilder.putString("item_id", session?.identity)
                    myIntentBuilder.putString("feature_id", featureId)
                    myIntentBuilder.putBoolean("hide_toolbar", true)
                    myIntentBuilder.putBoolean("hide_status_bar", true)
                    myIntentBuilder.putBoolean("no_close", true)
                    myIntentBuilder.build()
                    context.startActivity(intent)
                } else {
                    showRegistrationModal()
                }
            }
            val location_container = itemView.findViewById(R.id.location_container) as RelativeLayout
            // Opens the location modal only when the location has an address or coordinates,
            // passing it as its toString() text; otherwise the tap does nothing.
            location_container.setOnClickListener {
                val currentSession = session!!
                val location = currentSession.location
                if (location != null && (location.hasAddress() || location.hasCoordinates())) {
                    val intent = Intent(context, LocationModalActivity::class.java)
                    val myIntentBuilder = IntentBuilder(intent)
                    myIntentBuilder.addLevel(level)
                    myIntentBuilder.putString("location", location.toString())
                    myIntentBuilder.build()
                    context.startActivity(intent)
                }
            }
            // Styling runs once per holder here, not on every bind.
            applyStyles()
        }

        /**
         * Looks up the user at AppConfig.defaultLevel, not this adapter's level. With no user it
         * opens the event home modal forwarded to "Register" and posts a LoginRequestEvent on the
         * default EventBus; with a user it opens the registration form.
         */
        private fun showRegistrationModal() {
            val userRepository = UserApi(context, AppConfig.defaultLevel)
            val currentUser = userRepository.currentUser
            val intent: Intent
            if (currentUser == null) {
                intent = Intent(context, EventHomeModalActivity::class.java)
                val myIntentBuilder = IntentBuilder(intent)
                myIntentBuilder.addLevel(level)
                myIntentBuilder.putBoolean("hide_toolbar", true)
                myIntentBuilder.putBoolean("hide_status_bar", true)
                myIntentBuilder.putString("forward_to", "Register")
                myIntentBuilder.build()
                Plato.Companion.startActivity(intent)
                de.greenrobot.event.EventBus.getDefault().post(LoginRequestEvent(AppConfig.defaultLevel))
            } else {
                intent = Intent(context, EventRegistrationFormModalActivity::class.java)
                val myIntentBuilder = IntentBuilder(intent)
                myIntentBuilder.addLevel(level)
                myIntentBuilder.putBoolean("hide_toolbar", true)
                myIntentBuilder.putBoolean("hide_status_bar", true)
                myIntentBuilder.putString("title", "Register")
                myIntentBuilder.build()
                context.startActivity(intent)
            }
        }

        /**
         * Themes the card, texts, separator and live badge, and hides the image column only when
         * layout is "layout_no_image".
         */
        fun applyStyles() {
            themeHelper.applyCardBackground(view)
            themeHelper.styleCardAll((itemView.findViewById(R.id.container) as LinearLayout), listOf<TextView>((itemView.findViewById(R.id.location) as TextView), (itemView.findViewById(R.id.time) as TextView)), listOf<TextView>((itemView.findViewById(R.id.title) as TextView)))
            (itemView.findViewById(R.id.location_image) as AspectImageView).setImageBitmap(locationPlaceholder)
            (itemView.findViewById(R.id.top_separator) as View).setBackgroundColor(themeHelper.linkColor())
            if (layout == "layout_no_image") {
                val image_container = itemView.findViewById(R.id.image_container) as LinearLayout
                image_container.visibility = View.GONE
            } else {
                val image_container = itemView.findViewById(R.id.image_container) as LinearLayout
                image_container.visibility = View.VISIBLE
            }
            (itemView.findViewById(R.id.live_now) as TextView).setBackgroundColor(themeHelper.redColor())
            (itemView.findViewById(R.id.live_now) as TextView).setTextColor(themeHelper.whiteColor())
            (itemView.findViewById(R.id.live_now) as TextView).text = labelProvider.getString("session.labels.live_now")
        }
    }
}
