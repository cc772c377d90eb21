/*
 * A list of calendar events whose filters each return a new list and leave this one unchanged. The
 * collection constructor sorts by the events' natural order, so copy() and the
 * CollectionFilter-based filters come back sorted; filterByDate and filterByMonth instead fill an
 * empty list in this list's order. The date helpers derive a sorted, de-duplicated list of start
 * dates, and a day index is a position in that list, so getDates, getDate and getDayIndex must see
 * the same contents.
 */
package io.aida.plato.models

import io.aida.plato.util.DateUtils
import io.aida.plato.util.StringUtils
import io.aida.plato.util.functional.CollectionFilter
import io.aida.plato.util.functional.Predicate
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

open class CalendarEvents<T : CalendarEvent> : ArrayList<T> {

    constructor() : super()

    /**
     * Sorting here is what keeps results from copy() and from the predicate filters in sorted
     * order.
     */
    constructor(collection: Collection<T>) : super(collection) {
        java.util.Collections.sort(this)
    }

    /**
     * Keeps the first occurrence of each location, judged by equals, and skips null locations and
     * those with an empty title.
     */
    open fun getLocations(): NamedLocationList {
        val locations = NamedLocationList()
        for (event in this) {
            val location: NamedLocation? = event.getLocation()
            if (location != null && StringUtils.isNotEmpty(location.title)
                && !locations.contains(location)
            ) {
                locations.add(location)
            }
        }
        return locations
    }

    /**
     * Rebuilt on each call, so it is never out of date but costs a full pass. For example, events
     * on the 3rd, the 1st and the 3rd give [1st, 3rd].
     */
    fun getDates(): java.util.ArrayList<LocalDate> {
        val dates = java.util.ArrayList<LocalDate>()
        for (event in this) {
            val dateTime: LocalDate = event.getStartInstant()
            if (!dates.contains(dateTime)) {
                dates.add(dateTime)
            }
        }
        dates.sort()
        return dates
    }

    /**
     * Rebuilds the date list; an index outside it throws IndexOutOfBoundsException.
     */
    fun getDate(index: Int): LocalDate {
        val dates = getDates()
        return dates[index]
    }

    /**
     * Compares by equals and returns -1 when no element matches.
     */
    fun indexOfFirstEvent(o: CalendarEvent): Int {
        for (i in 0 until size) {
            if (get(i) == o) {
                return i
            }
        }
        return -1
    }

    fun copy(): CalendarEvents<T> {
        return CalendarEvents(this)
    }

    /**
     * Maps an event position to its day position. With dates [1st, 3rd], an event starting on the
     * 3rd gives 1.
     */
    fun getDayIndex(index: Int): Int {
        val event = get(index)
        val dates = getDates()
        for (i in dates.indices) {
            val date = dates[i]
            if (event.getStartInstant() == date) {
                return i
            }
        }
        return -1
    }

    /**
     * An event is kept if its type contains any of the given tracks, so an empty track list keeps
     * nothing.
     */
    open fun filterByTracks(tracksToFilter: LabelList): CalendarEvents<T> {
        val filteredList = CollectionFilter.filter(
                this,
                TrackFilter(tracksToFilter)
        )
        return CalendarEvents<T>(filteredList)
    }

    fun filterByLocations(locationsToFilter: NamedLocationList): CalendarEvents<T> {
        val filteredList = CollectionFilter.filter(
                this,
                LocationFilter(locationsToFilter)
        )
        return CalendarEvents<T>(filteredList)
    }

    /**
     * Needs an exact start-date match.
     */
    fun filterByDate(selectedDate: LocalDate): CalendarEvents<T> {
        val filteredList = CalendarEvents<T>()
        for (event in this) {
            if (selectedDate == event.getStartInstant()) {
                filteredList.add(event)
            }
        }
        return filteredList
    }

    /**
     * Builds the whole filtered list just to test whether it is empty.
     */
    fun hasEventsOn(date: LocalDate): Boolean {
        return filterByDate(date).size > 0
    }

    fun filterByCategories(categoriesToFilter: CalendarCategoryList<*>): CalendarEvents<T> {
        val filteredList = CollectionFilter.filter(
                this,
                CategoryFilter(categoriesToFilter)
        )
        return CalendarEvents<T>(filteredList)
    }

    /**
     * The comparison is on the formatted end time, so searchMonth has to come from
     * DateUtils.formatMonthYearDateTime. The result is typed as CalendarEvent, not T.
     */
    open fun filterByMonth(searchMonth: String): CalendarEvents<CalendarEvent> {
        val filteredList = CalendarEvents<CalendarEvent>()
        for (event in this) {
            if (searchMonth == DateUtils.formatMonthYearDateTime(event.getEndTime())) {
                filteredList.add(event)
            }
        }
        return filteredList
    }

    fun filterBySearch(searchText: String): CalendarEvents<T> {
        val filteredList = CollectionFilter.filter(
                this,
                EventSearchFilter(searchText)
        )
        return CalendarEvents<T>(filteredList)
    }

    /**
     * Returns the end date of the first event, in list order, that ends after midnight today in
     * the system zone. It returns today when no event qualifies, including when the list is empty.
     * The first match is the earliest only if the list order follows end time.
     */
    val firstUpcomingDate: LocalDate
        get() {
            val today = LocalDate.now()
            for (item in this) {
                if (item.getEndTime().isAfter(ZonedDateTime.of(today.atStartOfDay(), ZoneId.systemDefault()))) {
                    return LocalDate.of(
                            item.getEndTime().getYear(),
                            item.getEndTime().getMonthValue(),
                            item.getEndTime().getDayOfMonth()
                    )
                }
            }
            return today
        }

    class EventSearchFilter(private val searchText: String) : Predicate<CalendarEvent>() {
        override fun test(input: CalendarEvent): Boolean {
            // Case-insensitive substring match on the subtitle; a null subtitle makes the !!
            // throw.
            return input.getSubtitle()!!.toLowerCase().contains(searchText.toLowerCase())
        }
    }

    class TrackFilter(private val tracksToFilter: LabelList) : Predicate<CalendarEvent>() {

        override fun test(input: CalendarEvent): Boolean {
            for (track in tracksToFilter) {
                if (input.getType()!!.contains(track)) {
                    return true
                }
            }
            return false
        }
    }


    class LocationFilter(private val locationsToFilter: NamedLocationList) : Predicate<CalendarEvent>() {

        override fun test(input: CalendarEvent): Boolean {
            // Matches by the location list's contains, so equality follows that list's rules.
            return locationsToFilter.contains(input.getLocation())
        }
    }

    class CategoryFilter(private val categoriesToFilter: CalendarCategoryList<*>) : Predicate<CalendarEvent>() {

        override fun test(input: CalendarEvent): Boolean {
            return categoriesToFilter.contains(input.getCategory())
        }
    }


}
