/*
 * Shows one month of events from an EventAttendeeRepository in a calendar widget and a list, with
 * a dot on each day that has events. On start, initViews2 loads events, bindEventsToCalendar marks
 * the days and picks a default date, and initCalendarDates sets the widget and loads again so
 * populateEventList can build the month's list. onContentShown fetches remote data and reloads
 * only when it differs from the last response kept. Filters are chosen in a child
 * EventFilterFragment and come back as a FilterAppliedEvent over EventBus, which is registered in
 * onViewCreated and unregistered in onDestroyView. onCreate must set featureId, eventsService and
 * eventCalendarConfig before any of this runs.
 */
package io.aida.plato.activities.event_calendars

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener
import com.prolificinteractive.materialcalendarview.spans.DotSpan

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration

import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.repository2.EventAttendeeRepository
import io.aida.plato.repository2.FragmentCallback
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.base.StarterFragment
import io.aida.plato.util.ArgumentsHelper
import io.aida.plato.util.NiceDateUtil
import io.aida.plato.util.ImageUtils
import io.aida.plato.models.CalendarEvent
import io.aida.plato.models.Event
import io.aida.plato.models.EventCategoryList
import io.aida.plato.models.EventList
import io.aida.plato.models.NamedLocationList
import io.aida.plato.ui.recycler.RecyclerViews
import io.aida.plato.util.json.JsonObjectBuilder
import io.aida.plato.util.json.JsonParser
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R

import java.util.Date

import kotlinx.android.synthetic.main.event_calendar.*

import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

class EventCalendarFragment : StarterFragment() {

    // Recycler View Adapter
    private lateinit var adapter: EventCalendarAdapter
    /**
     * Recreated on each initCalendarDates call, and populateEventList attaches it to the list, so
     * initCalendarDates must run before populateEventList.
     */
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Stays null until a month-view list is built, and is kept so the old sticky headers can be
     * removed before new ones are added.
     */
    private var itemDecoration: StickyHeaderDecoration? = null
    private lateinit var eventsService: EventAttendeeRepository
    private var locationFilter: NamedLocationList = NamedLocationList()
    private var categoryFilter: EventCategoryList = EventCategoryList()
    /**
     * The date whose month the list shows. bindEventsToCalendar overwrites it with the list's
     * default date, and Apply or the prev/next buttons change it.
     */
    private var selectedDate = LocalDate.now()
    /**
     * Holds the widget's current pick until Apply copies it into selectedDate. Cancel leaves it as
     * it is, so a later Apply with no new pick still uses it.
     */
    private var pendingDate = LocalDate.now()
    private lateinit var featureId: String
    /**
     * The last remote response, kept only so onContentShown can compare it with the next one.
     */
    private var events: EventList = EventList()
    private lateinit var eventCalendarConfig: CalendarSettings

    /**
     * Reverses the visibility changes made by showFilter. The filter fragment itself stays inside
     * filter_view.
     */
    private fun hideFilterView() {
        filter_view.visibility = View.GONE
        mask.visibility = View.GONE
        close_view_pager.visibility = View.GONE
        filter_btn.visibility = View.VISIBLE
    }

    private fun loadEventsFromService(){
        eventsService.loadAsync(object : io.aida.plato.repository2.FragmentCallback<EventList>(this){
            override fun onResult(isHit: Boolean, result: EventList) {
                bindEventsToCalendar(result)
                fadeOutProgress()
            }
        })
    }

    /**
     * Removes earlier decorators first, so dots from a previous list do not remain. The decorator
     * holds b, so shouldDecorate asks that list about every day the widget draws.
     */
    private fun bindEventsToCalendar(b: EventList) {
        calendar.removeDecorators()
        calendar.addDecorator(object : DayViewDecorator {
            override fun decorate(view: DayViewFacade) {
                view.addSpan(DotSpan(5f, themer.primaryColor()))
            }

            override fun shouldDecorate(day: CalendarDay): Boolean {
                // The !! throws if localDatefrom returns null for a day.
                return b.hasEventsOn(NiceDateUtil.localDatefrom(day)!!)
            }
        })
        // Every reload, including one caused by a changed remote response, replaces the user's
        // chosen date with this default.
        selectedDate = b.defaultDate()
        initCalendarDates()
    }

    private fun populateEventList(event: EventList){
        // Takes midnight of selectedDate in the system zone. The same formatted string is both the
        // filter key and the month header, so changing the format changes both.
        val dateString = NiceDateUtil.formatMonthYearDateTime(ZonedDateTime.of(selectedDate.atStartOfDay(), ZoneId.systemDefault()))
        val filteredEventsList = event.filterByMonth(dateString)
        val eventList = EventList(filteredEventsList)

        month_text.text = dateString
        // Runs only when a decoration was added by an earlier call. Without it, the headers would
        // stack on each rebuild.
        itemDecoration?.let {
            list.removeItemDecoration(it)
            list.removeAllViews()
        }

        // Builds a new adapter for each month instead of updating the old one, and hands over the
        // current filters.
        adapter = EventCalendarAdapter(requireActivity(), eventList, level, featureId,
                locationFilter, categoryFilter, false)
        list.layoutManager = layoutManager
        list.setHasFixedSize(true);
        list.adapter = wrapAdapter(adapter);
        // Sticky headers are added only in month view, matching the month bar that refresh hides
        // otherwise.
        if (eventCalendarConfig.isMonthView()) {
            itemDecoration = StickyHeaderDecoration(adapter)
            itemDecoration?.let { list.addItemDecoration(it) }
        }
        adapter.notifyDataSetChanged();

            // If the 14th is selected and has events, the list scrolls to the index of the first
            // of them in the month list. If no event falls on that date, no scroll happens. A
            // non-CalendarEvent element would make the cast throw.
            val selectedEventList = eventList.filterByDate(selectedDate)
            if (selectedEventList.size > 0) {
                val event = selectedEventList.get(0).let {
                    it as CalendarEvent
                }
                val position = eventList.indexOfFirstEvent(event)
                list.scrollToPosition(position)
        }

    }

    /**
     * For example, a day whose midnight is 1,700,000,000 seconds becomes Date(1,700,000,000,000).
     * setCurrentDate moves the widget to that month. Each month change then loads through the
     * repository again, rather than reusing the list given to bindEventsToCalendar.
     */
    private fun initCalendarDates(){
        // the date value is in seconds, Date expects milliseconds
        calendar.setSelectedDate(Date(selectedDate.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() * 1000))
        calendar.setCurrentDate(Date(selectedDate.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() * 1000))
        layoutManager = LinearLayoutManager(activity)
        eventsService.loadAsync(object: io.aida.plato.repository2.FragmentCallback<EventList>(this){
            override fun onResult(isHit: Boolean, result: EventList) {
                populateEventList(result)
                fadeOutProgress()
            }
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.event_calendar
    }

    /**
     * Starts the first load. The events come back through bindEventsToCalendar, and from there
     * through initCalendarDates.
     */
    override fun initViews2() {
        loadEventsFromService()
    }

    /**
     * The response can arrive after the view is gone, hence the isViewReady check. An
     * IllegalStateException during the reload is sent to Sentry instead of crashing.
     */
    override fun onContentShown() {
            eventsService.fetchRemote(object : LoadCallback<EventList>() {
                override fun onSuccess(apiResponseObject: EventList) {
                    if (!isViewReady()) {
                        return
                    }
                    try {
                        // Reload only when the response differs, by equals, from the last one
                        // kept. events starts as an empty EventList, so the first non-empty
                        // response always triggers a reload.
                        if (events != apiResponseObject) {
                            events = apiResponseObject
                            loadEventsFromService()
                        }
                    } catch (e: IllegalStateException) {
                        io.sentry.Sentry.capture(e)
                    }

                }

                override fun onFailure(errors: List<String>) {
                    // Fail silently
                }
            })
    }

    /**
     * Re-runs the remote fetch only; the no-argument refresh restyles the views instead.
     */
    override fun refresh(event: ComponentEvent?) {
        onContentShown()
    }

    override fun initData() {
        filter_btn.setOnClickListener(object : View.OnClickListener {

            // Packs the current filters under "eventCategories" and "locations" into a JSON string
            // passed as the "filter" argument, so the filter screen opens with the current
            // choices.
            private fun createFilterFragment(): StarterFragment {
                val jsonBuilder = JsonObjectBuilder()
                jsonBuilder.add("eventCategories", categoryFilter.toString())
                jsonBuilder.add("locations", locationFilter.toString())

                val filterString = jsonBuilder.build().toString()

                val filterFragment = EventFilterFragment()
                val arguments = Bundle()
                ArgumentsHelper.putLevel(arguments, level)
                arguments.putString("feature_id", featureId)
                arguments.putString("filter", filterString)
                filterFragment.arguments = arguments
                return filterFragment
            }

            private fun showFilter() {
                val filterFragment = createFilterFragment()

                filter_view.visibility = View.VISIBLE
                close_view_pager.visibility = View.VISIBLE
                mask.visibility = View.VISIBLE
                filter_btn.visibility = View.GONE

                // Replaces any earlier filter fragment, then calls loadContent on the new one
                // right after the commit.
                requireActivity().supportFragmentManager.beginTransaction()
                        .replace(R.id.filter_view, filterFragment)
                        .commit()

                filterFragment.loadContent()

                // Keeps the close button above the filter fragment's content so it can still be
                // tapped.
                close_view_pager.bringToFront()
                close_view_pager.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        hideFilterView()
                    }
                })
            }

            override fun onClick(v: View) {
                showFilter()
            }
        })


        // Picking a day or paging the widget only records pendingDate. Nothing reloads until
        // Apply.
        calendar.setOnDateChangedListener(object : OnDateSelectedListener {
            override fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean) {
                pendingDate = NiceDateUtil.localDatefrom(date)
            }
        })

        calendar.setOnMonthChangedListener(
                object : OnMonthChangedListener {
                    override fun onMonthChanged(
                            widget: MaterialCalendarView?,
                            date: CalendarDay?
                    ) {
                        pendingDate = NiceDateUtil.localDatefrom(date)
                    }
                })

        // Copies the pending pick, fades the picker out, reloads the list for that month and hides
        // the mask.
        calendar_apply.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedDate = pendingDate
                var animator = com.easyandroidanimations.library.FadeOutAnimation(calendar_container)
                animator.setDuration(150)
                animator.animate()
                initCalendarDates()
                mask.visibility = View.GONE
            }
        })

        calendar_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var animator = com.easyandroidanimations.library.FadeOutAnimation(calendar_container)
                animator.setDuration(150)
                animator.animate()
                mask.visibility = View.GONE
            }
        })

        month_text.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var animator = com.easyandroidanimations.library.FadeInAnimation(calendar_container)
                animator.setDuration(150)
                animator.animate()
                // Passes monthValue minus one, so March (3) becomes 2. This opens the picker on
                // the currently shown date, whatever the last pick was.
                calendar.setCurrentDate(CalendarDay(selectedDate.year, selectedDate.monthValue
                        - 1, selectedDate.dayOfMonth))
                mask.visibility = View.VISIBLE
            }
        })

        // minusMonths keeps a valid day, so March 31 becomes the last day of February.
        // initCalendarDates then reloads that month.
        prev_month.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedDate = selectedDate.minusMonths(1)
                initCalendarDates()
            }
        })

        next_month.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedDate = selectedDate.plusMonths(1)
                initCalendarDates()
            }
        })

    }

    override fun initViews() {
        RecyclerViews.configure(list)
    }

    /**
     * The filter icon is filled when either filter is non-empty. This is the same rule
     * FilterAppliedEvent applies.
     */
    override fun refresh() {
        themer.styleGradientCard(requireView())

        filter_btn.setColorNormal(themer.primaryColor())

        if (categoryFilter.isEmpty() && locationFilter.isEmpty()) {
            filter_btn.setIconDrawable(BitmapDrawable(ImageUtils.tintedBitmap(activity, R.drawable.floating_filter,
                    themer.fabIconColor())))
        } else {
            filter_btn.setIconDrawable(BitmapDrawable(ImageUtils.tintedBitmap(activity, R.drawable.floating_filter_filled,
                    themer.fabIconColor())))
        }

        themer.applyPrimaryCard(month_container)

        month_text.setTextColor(themer.primaryColor())
        calendar_container.setBackgroundColor(themer.whiteColor())
        calendar_apply.setBackgroundColor(themer.whiteColor())
        calendar_cancel.setBackgroundColor(themer.whiteColor())
        calendar_apply.setTextColor(themer.primaryColor())
        calendar_cancel.setTextColor(themer.textColor())
        // The selection circle uses the widget's arrow color at 30% alpha.
        calendar.setSelectionColor(ImageUtils.withAlpha(calendar
                .getArrowColor(), 0.3f))
        prev_month.setImageBitmap(
                ImageUtils.tintedBitmap(activity, R.drawable.previous_black, themer.textColor()))
        next_month.setImageBitmap(
                ImageUtils.tintedBitmap(activity, R.drawable.next_black, themer.textColor()))

        close_view_pager.setImageBitmap(
                ImageUtils.tintedBitmap(activity, R.drawable.close_filled, themer.closeIconColor()))

        if (!eventCalendarConfig.isMonthView()) {
            month_container.visibility = View.GONE
        }

        calendar_apply.setText(localiser.translate("global.labels.ok"))
        calendar_cancel.setText(localiser.translate("global.labels.cancel"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the "feature_id" argument is missing. It must be read before the repository is
        // built with it.
        featureId = arguments?.getString("feature_id")!!

        eventsService = EventAttendeeRepository(requireActivity(), featureId, level)


        // getFeature may return null, in which case CalendarSettings receives a null config.
        val app = OrganisationRepository(requireActivity(), level).load()
        val feature = app.getFeature(featureId)
        eventCalendarConfig = CalendarSettings(feature?.getFeatureConfig())

    }

    override fun onDestroyView() {
        // Pairs with the register call in onViewCreated. Without it, the bus would keep calling
        // onEvent on a fragment whose views are gone.
        de.greenrobot.event.EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Found by EventBus through the onEvent method name. Only posts of the Event entity type are
     * handled, and the isInitialized check skips posts that arrive before populateEventList has
     * built an adapter.
     */
    fun onEvent(event: PostEvent) {
        if (event.type() == Event.entityType()) {
            val updatedEvent = Event(JsonParser.parseObject(event.payload()))
            if (::adapter.isInitialized) {
                adapter.updateItem(updatedEvent)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        de.greenrobot.event.EventBus.getDefault().register(this)

    }


    /**
     * Stores the chosen filters so the next createFilterFragment and populateEventList use them,
     * updates the icon, passes the filters to the current adapter and closes the filter panel.
     */
    fun onEvent(event: FilterAppliedEvent) {
        categoryFilter = event.categories()
        locationFilter = event.locations()
        if (!event.locations().isEmpty() || !event.categories().isEmpty()) {
            filter_btn.setIconDrawable(BitmapDrawable(resources, ImageUtils.tintedBitmap(activity,
                    R.drawable.floating_filter_filled, themer.fabIconColor())))
        } else {
            filter_btn.setIconDrawable(BitmapDrawable(resources, ImageUtils.tintedBitmap(activity,
                    R.drawable.floating_filter, themer.fabIconColor())))
        }
        adapter.updateFilters(locationFilter, categoryFilter)
        hideFilterView()
    }

}
