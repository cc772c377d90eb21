/*
 * Holds a calendar's sessions as Event objects, built either from a JSON array, which is then
 * sorted, or by casting the entries of an existing CalendarEvents collection. Lookups scan the
 * list in order: by identity, by end-time month, and for the distinct tracks and locations the
 * sessions carry.
 */
package io.aida.plato.models

import io.aida.plato.util.DateUtils
import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonParser
import java.util.Collections
import org.json.JSONArray
import org.threeten.bp.LocalDate

class EventList : CalendarEvents<Event> {
    constructor() : super()

    constructor(sessions: JSONArray) : super() {
        val length = sessions.length()
        for (i in 0 until length) {
            val json = JsonParser.getObjectAt(sessions, i)
            // A null array element fails here on the non-null assertion.
            this.add(Event(json!!))
        }
        // Sorts by Event's own comparison; the constructor taking CalendarEvents keeps the
        // incoming order instead.
        Collections.sort(this)
    }

    constructor(calendarEvents: CalendarEvents<CalendarEvent>) : super() {
        for (event in calendarEvents) {
            // Any entry that is not an Event throws a ClassCastException.
            this.add(event as Event)
        }
    }

    fun findSessionById(itemId: String): Event? {
        for (session in this) {
            if (session.identity == itemId) {
                return session
            }
        }
        return null
    }

    fun getTracks(): EventCategoryList? {
        val tracks = EventCategoryList()
        val iterator = iterator()
        while (iterator.hasNext()) {
            val track = (iterator.next() as Event).category
            // Skips untitled categories and, through contains, ones already added, so each track
            // appears once, in first-seen order.
            if (null != track && StringUtils.hasText(track.title) && !tracks.contains(track)) {
                tracks.add(track)
            }
        }
        return tracks
    }

    override fun filterByMonth(selectedMonth:String): CalendarEvents<CalendarEvent> {
        val result = CalendarEvents<CalendarEvent>()
        for (session in this) {
            // Matches on the end time, so selectedMonth must be in the exact format
            // DateUtils.formatMonthYearDateTime produces.
            if (selectedMonth == DateUtils.formatMonthYearDateTime(session.endTime)) {
                result.add(session)
            }
        }
        return result
    }

    override fun getLocations(): NamedLocationList {
        val locations = NamedLocationList()
        val iterator = iterator()
        while (iterator.hasNext()) {
            val location = (iterator.next() as Event).location
            if (null != location && StringUtils.hasText(location.title) && !locations.contains(location)) {
                locations.add(location)
            }
        }
        return locations
    }

    /**
     * The date the calendar opens on: see firstUpcomingDate.
     */
    fun defaultDate(): LocalDate = firstUpcomingDate
}
