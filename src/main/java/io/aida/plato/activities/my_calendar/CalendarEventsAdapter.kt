/*
 * Shows calendar entries in a RecyclerView grouped by day, with a sticky date header above each
 * day's rows. The adapter keeps the list returned by events.copy() and uses it for the row count,
 * for binding rows, and for mapping each position to a day index and date for the headers. Each
 * bind stores its entry on the EventViewHolder with setEvent. The holder's click listeners read
 * that stored entry and open a modal activity chosen by the entry's exact runtime class. Both
 * holder types style themselves from the shared ColorTheme when they are created.
 */
package io.aida.plato.activities.my_calendar

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import io.aida.plato.Level
import io.aida.plato.activities.blog.LocationModalActivity
import io.aida.plato.activities.event_calendars.CalendarSettings
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.lists.ComparableListAdapter
import io.aida.plato.models.Appointment
import io.aida.plato.models.CalendarEvent
import io.aida.plato.models.Event
import io.aida.plato.models.CalendarEvents
import io.aida.plato.models.Session
import io.aida.plato.models.Slot
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.repository2.UserApi
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import java.util.Arrays
import java.util.Locale
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Serves two roles at once: the row adapter for event cards and the StickyHeaderAdapter for date
 * headers, so header lookups take the same positions as the rows.
 */
class CalendarEventsAdapter : ComparableListAdapter<CalendarEvent, CalendarEventsAdapter.EventViewHolder>,
    StickyHeaderAdapter<CalendarEventsAdapter.DateHeaderViewHolder> {

    /**
     * Source for every row count, bind and header lookup; it is private and only assigned in the
     * constructor.
     */
    private var events: CalendarEvents<*>

    private val inflater: LayoutInflater
    private val context: Context
    /**
     * When non-null, it picks the feature whose config builds eventCalendar and is sent as
     * feature_id when an Event or Session is clicked; when null, the clicked item's own
     * featureSelectionId is sent instead.
     */
    private val featureId: String?
    private val themeColors: ColorTheme
    private val stringProvider : LocalizedStringProvider
    /**
     * Tinted once with the theme link color and shared by every EventViewHolder, whose own
     * ImageView field uses the same name.
     */
    private val locationIcon: Bitmap
    /**
     * Stays null without a featureId, and holders then leave the time view's visibility as
     * inflated.
     */
    private var eventCalendar: CalendarSettings? = null

    private val level: Level

    constructor(
        context: Context,
        events: CalendarEvents<*>,
        level: Level,
        featureId: String?
    ) : super(events as List<CalendarEvent>) {
        // Binding, counting and headers all read this field rather than the list handed to the
        // superclass.
        this.events = events.copy()
        this.context = context
        this.level = level
        this.featureId = featureId

        inflater = LayoutInflater.from(context)
        themeColors = ColorTheme(context, level)
        stringProvider = LocalizedStringProvider(context, level)
        locationIcon = ImageUtils.getTintedBitmap(context, R.drawable.location_black_filled, themeColors.getLinkColor())

        if (featureId != null) {
            // If getFeature returns null, the safe call passes a null config into
            // CalendarSettings.
            val feature = OrganisationRepository(context, level).getCurrentOrganisation().getFeature(featureId)
            eventCalendar = CalendarSettings(feature?.getFeatureConfig())
        }

    }

    override fun getItemCount() = events.size

    /**
     * Rows on the same day share a day index, so one header is drawn per day; for example, rows 0
     * to 2 on day 0 and row 3 on day 1 give header ids 0, 0, 0 and 1.
     */
    override fun getHeaderId(position: Int): Long {
        return events.getDayIndex(position).toLong()
    }

    override fun onBindHeaderViewHolder(headerViewHolder: DateHeaderViewHolder, position: Int) {
        val dayIndex = events.getDayIndex(position)
        val date = events.getDate(dayIndex)

        // Shows the full weekday name, the day number and the short month, always in English
        // whatever the device locale.
        val formatter = DateTimeFormatter.ofPattern("EEEE, d MMM", Locale.ENGLISH)
        val dateString = formatter.format(date)
        headerViewHolder.titleView.text = dateString

        // Day, month and year are compared, so only today's date matches.
        val yearFormatter = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH)
        val todayString = yearFormatter.format(LocalDate.now())
        // LocalDate.now() reads the system clock in the default zone each time a header binds, so
        // the today badge follows the clock at bind time.
        if (yearFormatter.format(date) == todayString) {
            headerViewHolder.todayView.visibility = View.VISIBLE
        } else {
            headerViewHolder.todayView.visibility = View.GONE
        }
    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {

        val event = events[position] as CalendarEvent

        // Recording the entry lets the listeners set up once in the holder's init act on whichever
        // row is currently bound.
        holder.setEvent(event)

        // Holders are recycled, so every bind resets these: the compact calendar layout is shown,
        // the full layout is hidden and the RSVP badge is hidden.
        holder.rsvpBadge.visibility = View.GONE
        holder.calendarLayout.visibility = View.VISIBLE
        holder.fullLayout.visibility = View.GONE

        val formatter = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
        // The start-time slot is filled from event.endTime, formatted as hour, minutes and AM/PM,
        // such as 2:05 PM.
        holder.calendarStartTime.text = String.format("%s", formatter.format(event.endTime))
        // The end-time slot shows event.date in the same pattern and is hidden when date is null.
        if (event.date != null) {
            holder.calendarEndTime.visibility = View.VISIBLE
            holder.calendarEndTime.text = String.format("%s", formatter.format(event.date))
        } else {
            holder.calendarEndTime.visibility = View.GONE
        }

        // Only entries whose start and end instants differ get the longer month, day and time text
        // in timeView.
        if (event.startInstant != event.endInstant) {
            val formatter = DateTimeFormatter.ofPattern("MMM d, h:mm a", Locale.ENGLISH)
            holder.timeView.text = String.format("%s", formatter.format(event.date))
        }

        // Setting an empty string stops a recycled holder from keeping the previous row's
        // location.
        if (event.location != null) {
            holder.calendarLocation.text = event.location!!.title
        } else {
            holder.calendarLocation.text = ""
        }

        // Exact class comparison, not an is-check, means subclasses of Slot or Appointment fall
        // through to the plain-title branch. For a Slot, an accepted request's requestor is named
        // before a pending one; with neither, the slot is labelled as the user's own.
        if(event.javaClass == Slot::class.java) {
            val meeting = event as Slot
            if( meeting.accepted != null){
                holder.calendarTitle.text = stringProvider.getString("appointment.labels.appointment_with") + " " + meeting.accepted?.requestor?.fullName
            } else if(meeting.requested != null) {
                holder.calendarTitle.text = stringProvider.getString("appointment.labels.appointment_with") + " " + meeting.requested?.requestor?.fullName
            } else {
                holder.calendarTitle.text = stringProvider.getString("appointment.labels.your_slot")
            }
        } else if(event.javaClass == Appointment::class.java){
            holder.calendarTitle.text = stringProvider.getString("appointment.labels.appointment_with") + " " + event.title

        } else {
            holder.calendarTitle.text = event.title
        }

        // Dim entries whose date has already passed
        if (event.date.compareTo(ZonedDateTime.now()) < 0) {
            // Alpha is set in both branches so a recycled holder never keeps an earlier row's
            // dimming.
            holder.view.alpha = 0.5f
        } else {
            holder.view.alpha = 1f
        }
    }

    override fun onCreateHeaderViewHolder(viewGroup: ViewGroup): DateHeaderViewHolder {
        // attachToRoot is false because the header decoration, not the inflater, places this view.
        val v = inflater.inflate(R.layout.event_date_item, viewGroup, false)
        return DateHeaderViewHolder(v)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val itemView = inflater.inflate(R.layout.event_card, parent, false)
        return EventViewHolder(itemView)
    }

    /**
     * As an inner class it reads the adapter's theme, settings, featureId, level and context
     * directly.
     */
    inner class EventViewHolder internal constructor(val view: View) :
        ViewHolderBase(view) {

        private val container: View = view.findViewById(R.id.container)

        val fullLayout: View = view.findViewById(R.id.event_full_layout)
        val calendarLayout: View = view.findViewById(R.id.calendar_layout)

        val timeView: TextView = view.findViewById(R.id.time)
        private val titleView: TextView = view.findViewById(R.id.title)
        private val categoriesView: TextView = view.findViewById(R.id.categories)
        val rsvpBadge: TextView = view.findViewById(R.id.rsvp_badge)
        private val locationIcon: ImageView = view.findViewById(R.id.location)
        private val locationContainer: View = view.findViewById(R.id.location_container)
        private val locationTitle: TextView = view.findViewById(R.id.location_title)
        private val coverImage: CoverImageView = view.findViewById(R.id.cover)
        val calendarStartTime: TextView = view.findViewById(R.id.calendar_start_time)
        val calendarEndTime: TextView = view.findViewById(R.id.calendar_end_time)
        val calendarTitle: TextView = view.findViewById(R.id.calendar_title)
        val calendarLocation: TextView = view.findViewById(R.id.calendar_location)
        private val calendarSeparator: View = view.findViewById(R.id.calendar_separator)

        /**
         * Null until the first bind; the listeners dereference it with !!, so they rely on a click
         * only arriving after onBindViewHolder.
         */
        private var event : CalendarEvent? = null

        fun getEvent() = event

        fun setEvent(event: CalendarEvent) {
            this.event = event
        }

        init {
            container.setBackgroundColor(themeColors.getCardColor())

            // Time visibility is decided once when the holder is created, not on each bind.
            if(eventCalendar != null){
                if(!eventCalendar!!.isTimeVisible()){
                    timeView.visibility = View.GONE
                }
            }


            // Dispatches on the exact class: Event and Session open FeatureItemModalActivity with
            // item_id and feature_id, while Appointment and Slot open meeting modals; any other
            // class does nothing.
            itemView.setOnClickListener {

                if (event!!.javaClass == Event::class.java) {

                    val event = event as Event
                    // The adapter's featureId takes precedence; the event's featureSelectionId is
                    // only a fallback.
                    var feature = featureId
                    if (feature == null) {
                        feature = event.featureSelectionId
                    }

                    val intent = Intent(context, FeatureItemModalActivity::class.java)
                    val builder = IntentBuilder(intent)
                    builder.putLevel(level)
                    builder.putExtra("item_id", event.identity)
                    builder.putExtra("feature_id", feature)
                    builder.build()
                    context.startActivity(intent)

                } else if(event!!.javaClass == Session::class.java){
                    val session = event as Session

                    var feature = featureId
                    if (feature == null) {
                        feature = session.featureSelectionId
                    }

                    val intent = Intent(context, FeatureItemModalActivity::class.java)
                    val builder = IntentBuilder(intent)
                    builder.putLevel(level)
                    builder.putExtra("item_id", session.identity)
                    builder.putExtra("feature_id", feature)
                    builder.build()
                    context.startActivity(intent)

                } else  if(event!!.javaClass == Appointment::class.java){
                    val appointment = event as Appointment

                    val intent = Intent(context, ConfirmMeetingModalActivity::class.java)
                    val builder = IntentBuilder(intent)
                    builder.putLevel(level)
                    // The user goes across as its toString text, alongside the appointment id.
                    builder.putExtra("user", appointment.user.toString())
                    builder.putExtra("slot_request_id", appointment.id)
                    builder.build()
                    context.startActivity(intent)

                } else if(event!!.javaClass == Slot::class.java){

                    val meeting = event as Slot
                    // Here requested is checked before accepted, the reverse of the title order in
                    // onBindViewHolder, so a slot with both shows the accepted requestor's name
                    // but opens the requested request.
                    if(meeting.requested != null){
                        val intent = Intent(context, ConfirmMeetingModalActivity::class.java)
                        val builder = IntentBuilder(intent)
                        builder.putLevel(level)
                        builder.putExtra("user", meeting.requested!!.requestor.toString())
                        builder.putExtra("slot_request", meeting.requested.toString())
                        builder.build()
                        context.startActivity(intent)
                    } else if(meeting.accepted != null){
                        val intent = Intent(context, ConfirmMeetingModalActivity::class.java)
                        val builder = IntentBuilder(intent)
                        builder.putLevel(level)
                        builder.putExtra("user", meeting.accepted!!.requestor.toString())
                        builder.putExtra("slot_request", meeting.accepted.toString())
                        builder.build()
                        context.startActivity(intent)
                    } else {
                        // A slot with no request opens MySlotModalActivity with the current user
                        // and the slot itself, both as text.
                        val intent = Intent(context, MySlotModalActivity::class.java)
                        val builder = IntentBuilder(intent)
                        builder.putLevel(level)
                        builder.putExtra("user", UserApi(context, level).currentUser.toString())
                        builder.putExtra("slot", event.toString())
                        builder.build()
                        context.startActivity(intent)
                    }



                }
            }

            // Only Event entries whose location has details or coordinates open the location
            // modal; taps on other entries, or on bare locations, are ignored.
            locationContainer.setOnClickListener {
                if (event!!.javaClass == Event::class.java) {
                    val event = event as Event
                    val location = event.location
                    if (location != null && (location.hasDetails() || location.hasCoordinates())) {

                        val intent = Intent(context, LocationModalActivity::class.java)
                        val builder = IntentBuilder(intent)
                        builder.putLevel(level)
                        builder.putExtra("location", location.toString())
                        builder.build()
                        context.startActivity(intent)
                    }
                }
            }

            categoriesView.setOnClickListener {
                if (event!!.javaClass == Event::class.java) {

                }
            }


            // Runs last, after every view reference above has been found.
            applyTheme()
        }

        override fun applyTheme() {
            themeColors.styleCardAll(
                itemView,
                Arrays.asList<TextView>(
                    titleView,
                    timeView,
                    locationTitle,
                    calendarStartTime, calendarEndTime, calendarTitle, calendarLocation
                ),
                ArrayList<TextView>()
            )

            // The label reaches the adapter's Bitmap, because this holder's ImageView field has
            // the same name and shadows it.
            locationIcon.setImageBitmap(this@CalendarEventsAdapter.locationIcon)

            categoriesView.setTextColor(themeColors.getAccentColor())

            (rsvpBadge.background as GradientDrawable).setColor(themeColors.getGreenColor())
            rsvpBadge.setTextColor(themeColors.whiteColor)
            rsvpBadge.setText(stringProvider.getString("event_calendar.labels.rsvp_confirmed"))

            calendarSeparator.setBackgroundColor(themeColors.getLinkColor())

        }
    }

    /**
     * Created through onCreateHeaderViewHolder, which inflates event_date_item, and filled by
     * onBindHeaderViewHolder with a day's date and today badge.
     */
    inner class DateHeaderViewHolder(itemView: View) : ViewHolderBase(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.title)
        private val cardLayout: LinearLayout = itemView.findViewById(R.id.card_layout)
        val todayView: TextView = itemView.findViewById(R.id.today)

        init {
            applyTheme()
        }

        override fun applyTheme() {
            themeColors.styleCard(
                cardLayout,
                Arrays.asList<TextView>(titleView, todayView),
                ArrayList<TextView>()
            )
            // Runs after styleCard, so this fallback color at 90 percent alpha is the header's
            // final background.
            cardLayout.setBackgroundColor(
                ImageUtils.withAlpha(
                    themeColors.getFallbackColor(),
                    0.9f
                )
            )
        }

    }


}
