/*
 * Shows calendar entries as cards in a RecyclerView, grouped under sticky date headers. The
 * constructor copies the events into a working list. getItemCount narrows that copy by the active
 * location and category filters, and binding reads from the same copy, so positions always match
 * the count. updateFilters rebuilds the copy from the adapter's base items and calls
 * notifyDataSetChanged. In calendarMode every entry uses a compact layout; otherwise only exact
 * Event instances fill the full card. Row taps open a modal activity chosen by the entry's runtime
 * class, and a category tap posts a FilterAppliedEvent on EventBus.
 */
package io.aida.plato.activities.event_calendars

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
import com.squareup.picasso.Picasso
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import io.aida.plato.Level
import io.aida.plato.activities.blog.LocationModalActivity
import io.aida.plato.activities.my_calendar.ConfirmMeetingModalActivity
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.lists.ComparableListAdapter
import io.aida.plato.models.Appointment
import io.aida.plato.models.CalendarEvent
import io.aida.plato.models.CalendarEvents
import io.aida.plato.models.Event
import io.aida.plato.models.EventCategoryList
import io.aida.plato.models.NamedLocationList
import io.aida.plato.models.Session
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.EventRsvpRepository
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.util.Action
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import java.util.Locale

/**
 * featureId may be null; when it is, per-event feature ids are used instead and the RSVP badge is
 * never shown. calendarMode selects the compact layout for every row.
 */
class EventCalendarAdapter(private val context: Context,
						   events: CalendarEvents<*>,
						   private val level: Level,
						   private val featureId: String?,
						   private var filteredLocations: NamedLocationList,
						   private var filteredCategories: EventCategoryList,
						   private val calendarMode: Boolean) : ComparableListAdapter<CalendarEvent, EventCalendarAdapter.EventViewHolder>(events), StickyHeaderAdapter<EventCalendarAdapter.DateHeaderViewHolder> {

	/**
	 * This working copy shadows the constructor argument and is reassigned by filtering. The base
	 * items list in ComparableListAdapter stays unfiltered and is the source updateFilters
	 * restores from.
	 */
	private var events: CalendarEvents<*> = events.copy()

	private val inflater = LayoutInflater.from(context)
	private val themeHelper = ColorTheme(context, level)
	private val localizer: LocalizedStringProvider = LocalizedStringProvider(context, level)
	/**
	 * The icon is tinted once here and reused by every holder's applyTheme.
	 */
	private val locationIcon: Bitmap = ImageUtils.tintedBitmap(context, R.drawable.location_black_filled, themeHelper.linkColor)

	/**
	 * This is assigned only while binding an Event in full mode, so the logged-in RSVP check reads
	 * the repository of the most recently bound event.
	 */
	private lateinit var eventRsvpService : EventRsvpRepository

	/**
	 * This stays null without a featureId, and then the time view keeps its layout visibility.
	 */
	private var calendarSettings: CalendarSettings? = null

	init {

		if (StringUtils.isPresent(featureId)) {

			val organisationService = OrganisationRepository(context, level)
			// The second !! requires the current organisation to contain this feature; otherwise
			// construction throws.
			val feature = organisationService.currentOrganisation.getFeature(featureId!!)!!
			calendarSettings = CalendarSettings(feature.featureConfig)
		}
	}

	// Applies the active location and category filters before counting.
	override fun getItemCount(): Int {
		// Each call filters the current copy again instead of starting from items. Only
		// updateFilters brings back the full set.
		if(! filteredLocations.isEmpty()){
			events = events.filterByLocations(filteredLocations)
		}
		if(!filteredCategories.isEmpty()){
			events = events.filterByCategories(filteredCategories)
		}
		return events.size
	}

	override fun getHeaderId(position: Int): Long {
		// The header id is the day index, so consecutive positions on the same day share one
		// sticky header.
		val dateIndex = events.getDayIndex(position)
		return dateIndex.toLong()
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
		val view = inflater.inflate(R.layout.event_card, parent, false)
		return EventViewHolder(view)
	}

	override fun onCreateHeaderViewHolder(viewGroup: ViewGroup): DateHeaderViewHolder {
		val view = inflater.inflate(R.layout.event_date_item, viewGroup, false)
		return DateHeaderViewHolder(view)
	}

	override fun onBindViewHolder(holder: EventViewHolder, i: Int) {

		// This reads the filtered copy, so the index lines up with the count returned by
		// getItemCount.
		val calendarEvent = this.events[i] as CalendarEvent
		holder.item = calendarEvent
		// Holders are recycled, so the badge is reset on every bind. Only the RSVP or seats paths
		// below make it visible again.
		holder.rsvpBadge.visibility = View.GONE

		if (calendarMode) {

			holder.calendarLayout.visibility = View.VISIBLE
			holder.eventFullLayout.visibility = View.GONE

			// Locale.ENGLISH keeps the AM/PM marker in English on any device; for example 14:05
			// formats as "2:05 PM".
			val timeFormatter = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
			holder.calendarStartTime.text = String.format("%s", timeFormatter.format(calendarEvent.startTime))

			if( calendarEvent.endTime != null ){
				holder.calendarEndTime.visibility = View.VISIBLE
				holder.calendarEndTime.text = String.format("%s", timeFormatter.format(calendarEvent.endTime))
			}
			else{
				holder.calendarEndTime.visibility = View.GONE

			}

			// When the start and end instants differ, timeView is given the end as a date and
			// time, such as "Mar 3, 5:30 PM".
			if (calendarEvent.startInstant != calendarEvent.endInstant) {
				val dateFormatter = DateTimeFormatter.ofPattern("MMM d, h:mm a", Locale.ENGLISH)
				holder.timeView.text = String.format("%s", dateFormatter.format(calendarEvent.endTime))
			}

			// A missing location becomes empty text, so a recycled holder does not keep the
			// previous title.
			holder.calendarLocation.text = calendarEvent.location?.title ?: ""
			holder.calendarTitle.text = calendarEvent.title
		}
		else if(calendarEvent.javaClass == Event::class.java){

			// The check above matches only the exact Event class. In full mode, entries of any
			// other class get no layout set here beyond the hidden badge.
			val event = calendarEvent as Event

			holder.calendarLayout.visibility = View.GONE
			holder.eventFullLayout.visibility = View.VISIBLE

			// The adapter's featureId takes precedence over the event's own featureSelectionId,
			// and the !! on the next line requires one of them.
			val firstFeatureId = featureId ?: event.featureSelectionId

			eventRsvpService = EventRsvpRepository(context, firstFeatureId!!, level)

			holder.titleView.text = event.title
			val dateFormatter = DateTimeFormatter.ofPattern("MMM d, h:mm a", Locale.ENGLISH)

			// With equal instants the end is shown as a time only, such as "Mar 3, 9:00 AM - 9:00
			// AM". Otherwise both ends get a date, such as "Mar 3, 9:00 AM - Mar 4, 5:00 PM".
			if (event.startInstant == event.endInstant) {
				val timeFormatter = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
				holder.timeView.text = String.format("%s - %s", dateFormatter.format(event.startTime), timeFormatter.format(event.endTime))
			} else {
				holder.timeView.text = String.format("%s - %s", dateFormatter.format(event.startTime), dateFormatter.format(event.endTime))
			}

			val category = event.category
			if (category != null) {

				holder.categoriesView.text = category.title
				holder.categoriesView.visibility = View.VISIBLE
			} else {

				holder.categoriesView.visibility = View.GONE
			}

			// An empty cover loads the bundled placeholder through Picasso instead.
			if (! event.cover.isEmpty()) {
				holder.coverView.setCover(event.cover)
			} else {
				Picasso.get()
						.load(R.drawable.event_placeholder)
						.into(holder.coverView)
			}

			val location = event.location
			if (location != null) {
				holder.locationTitle.text = location.title
				holder.locationContainer.visibility = View.VISIBLE
			} else {
				holder.locationContainer.visibility = View.GONE
			}

			if(StringUtils.isPresent(featureId)) {
				// A logged-in user who is attending sees the confirmed label. Everyone else,
				// whether not attending or logged out, falls back to showSeats.
				LoginGuard.ifLoggedInElse(context, level, object : Action {
					override fun execute() {
						val attendance = eventRsvpService.getItem(event.identity)
						if (attendance != null && attendance.isAttending())
						{
							holder.rsvpBadge.text = localizer.getString("event_calendar.labels.rsvp_confirmed")
							holder.rsvpBadge.visibility = View.VISIBLE
						}else {
							showSeats(holder, event)
						}
					}

				}, object : Action {
					override fun execute() {
						showSeats(holder, event)
					}

				})

			}
		}
	}

	private fun showSeats(holder: EventViewHolder, event: Event) {
		// A maxRsvps of -1 skips the badge entirely. Otherwise, for example, 50 max with 12 RSVPs
		// shows "38" followed by the localized seats label. The result is not clamped at zero.
		if (event.maxRsvps != -1) {
			val attendance = event.totalRsvps
			val seats = event.maxRsvps - attendance
			holder.rsvpBadge.text = "$seats ${localizer.getString("event_calendar.labels.seats")}"
			holder.rsvpBadge.visibility = View.VISIBLE
		}
	}

	override fun onBindHeaderViewHolder(headerViewHolder: DateHeaderViewHolder, i: Int) {

		// The position maps to a day index and then to that day's date, which is shown as, for
		// example, "07 Mar".
		val dateIndex = events.getDayIndex(i)
		val alternateRowDate = events.getDate(dateIndex)
		val formatter = DateTimeFormatter.ofPattern("dd MMM",Locale.ENGLISH)
		val title = formatter.format(alternateRowDate)
		headerViewHolder.titleView.text = title

		// Day, month and year are compared, so only today's date matches.
		val yearFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)
		val today = yearFormatter.format(LocalDate.now())

		if(yearFormatter.format(alternateRowDate) == today){
			headerViewHolder.todayView.visibility = View.VISIBLE
		} else {
			headerViewHolder.todayView.visibility = View.GONE
		}
	}

	fun updateFilters(filteredLocations: NamedLocationList, filteredCategories: EventCategoryList){
		// This restarts from the full base list, discarding the narrowing done by earlier
		// getItemCount calls. The cast requires items to be a CalendarEvents. The new filters take
		// effect on the getItemCount call that follows notifyDataSetChanged.
		this.events = (this.items as CalendarEvents<*>).copy()
		this.filteredLocations = filteredLocations
		this.filteredCategories = filteredCategories
		notifyDataSetChanged()
	}

	/**
	 * The holder caches its views once. item is replaced on each bind and read by the click
	 * listeners below.
	 */
	inner class EventViewHolder internal constructor(view: View) : ViewHolderBase(view) {

		val containerView : View
		val rootView : View
		val eventFullLayout: View
		val calendarLayout: View
		val timeView: TextView
		val titleView: TextView
		val categoriesView: TextView
		val rsvpBadge: TextView
		val locationImage: ImageView
		val coverView: CoverImageView
		val locationContainer: View
		val locationTitle: TextView
		val calendarStartTime : TextView
		val calendarEndTime: TextView
		val calendarTitle: TextView
		val calendarLocation: TextView
		val calendarSeparator: View
		/**
		 * The click listeners use item!!, so a holder must have been bound before any tap.
		 */
		var item: CalendarEvent? = null

		init {

			rootView = view
			containerView = view.findViewById(R.id.container)
			containerView.setBackgroundColor(themeHelper.cardColor)
			timeView = view.findViewById(R.id.time)
			titleView = view.findViewById(R.id.title)
			locationImage = view.findViewById(R.id.location)
			rsvpBadge = view.findViewById(R.id.rsvp_badge)
			categoriesView = view.findViewById(R.id.categories)
			locationContainer = view.findViewById(R.id.location_container)
			locationTitle = view.findViewById(R.id.location_title)
			coverView = view.findViewById(R.id.cover)
			calendarSeparator = view.findViewById(R.id.calendar_separator)
			eventFullLayout = view.findViewById(R.id.event_full_layout)
			calendarLayout = view.findViewById(R.id.calendar_layout)
			calendarStartTime = view.findViewById(R.id.calendar_start_time)
			calendarEndTime = view.findViewById(R.id.calendar_end_time)
			calendarTitle = view.findViewById(R.id.calendar_title)
			calendarLocation = view.findViewById(R.id.calendar_location)

			// Time visibility is decided once, when the holder is created. Binding in full mode
			// never sets timeView visible again.
			calendarSettings?.let{
				if( ! it.isTimeVisible() ){
					timeView.visibility = View.GONE
				}
			}

			rootView.setOnClickListener(object : View.OnClickListener {
				override fun onClick(v: View) {

					// Dispatch uses exact class equality, so subclasses of Event, Session or
					// Appointment open nothing.
					if(item!!.javaClass == Event::class.java){

						val event = item!! as Event
						val firstFeatureId = featureId ?: event.featureSelectionId
						val intent = Intent(context, FeatureItemModalActivity::class.java)
						val builder = IntentBuilder(intent)
						builder.withLevel(level)
						builder.putExtra("item_id", event.identity)
						builder.putExtra("feature_id", firstFeatureId)
						builder.build()
						context.startActivity(intent)

					}
					else if(item!!.javaClass == Session::class.java ) {

						val session = item!! as Session
						val firstFeatureId = featureId ?: session.featureSelectionId

						val intent = Intent(context, FeatureItemModalActivity::class.java)
						val builder = IntentBuilder(intent)
						builder.withLevel(level)
						builder.putExtra("item_id", session.identity)
						builder.putExtra("feature_id", firstFeatureId)
						builder.build()
						context.startActivity(intent)

					} else if (item!!.javaClass == Appointment :: class.java ){

						// The appointment is passed as its user rendered as a string and its
						// toString form under "slot_request".
						val meeting = item as Appointment

						val intent = Intent(context, ConfirmMeetingModalActivity::class.java)
						val builder = IntentBuilder(intent)
						builder.withLevel(level)
						builder.putExtra("user", "${meeting.user}")
						builder.putExtra("slot_request", meeting.toString())
						builder.build()
						context.startActivity(intent)
					}
				}
			})

			locationContainer.setOnClickListener(object : View.OnClickListener {
				override fun onClick(v: View) {

					if(item!!.javaClass == Event::class.java){

						val event = item!! as Event
						val location = event.location

						// The modal opens only for a location with an address or coordinates;
						// other taps are ignored.
						if ( location != null && (location.hasAddress() || location.hasCoordinates()) ) {

							val intent = Intent(context, LocationModalActivity::class.java)
							val builder = IntentBuilder(intent)
							builder.withLevel(level)
							builder.putExtra("location", location.toString())
							builder.build()
							context.startActivity(intent)
						}
					}

				}
			})

			categoriesView.setOnClickListener(object : View.OnClickListener {
				override fun onClick(v: View) {

					if(item!!.javaClass == Event::class.java) {

						val event = item as Event
						val selectedCategory = event.category

						selectedCategory?.let {

							// This mutates the filteredCategories list object in place, the same
							// one given to the constructor or updateFilters, before posting it.
							// Tapping a category that is already filtered posts nothing. The
							// adapter does not re-filter itself here.
							if (!filteredCategories.contains(selectedCategory)) {
								filteredCategories.add(selectedCategory)
								de.greenrobot.event.EventBus.getDefault().post(FilterAppliedEvent(filteredCategories, filteredLocations))
							}
						}
					}
				}
			})

			applyTheme()
		}

		override fun applyTheme() {

			val list: List<TextView> = listOf(titleView, timeView, locationTitle, calendarStartTime, calendarEndTime, calendarTitle, calendarLocation)
			themeHelper.styleCardAll(rootView, list, arrayListOf() )
			locationImage.setImageBitmap(locationIcon)
			categoriesView.setTextColor(themeHelper.accentColor)

			// The cast requires the badge background in the layout to be a GradientDrawable. The
			// confirmed text set here is replaced by showSeats whenever that runs at bind time.
			val background = rsvpBadge.background as GradientDrawable
			background.setColor(themeHelper.greenColor)
			rsvpBadge.setTextColor(themeHelper.whiteColor)
			rsvpBadge.text = localizer.getString("event_calendar.labels.rsvp_confirmed")

			calendarSeparator.setBackgroundColor(themeHelper.linkColor)
		}
	}

	inner class DateHeaderViewHolder internal constructor(itemView: View) : ViewHolderBase(itemView) {

		val titleView: TextView
		val cardLayout: LinearLayout
		val todayView : TextView

		init {
			titleView = itemView.findViewById(R.id.title) as TextView
			cardLayout = itemView.findViewById(R.id.card_layout)
			todayView = itemView.findViewById(R.id.today)
			applyTheme()
		}

		override fun applyTheme()
		{
			val list = listOf(titleView, todayView)
			themeHelper.styleCardAll(cardLayout, list, arrayListOf())
			// The header background is the card colour at half alpha.
			cardLayout.setBackgroundColor(ImageUtils.withAlpha(themeHelper.cardColor, 0.5f))
		}
	}
}
