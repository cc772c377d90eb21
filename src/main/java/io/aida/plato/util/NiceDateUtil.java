/*
 * Gives the calendar screens date and time helpers that each forward straight to DateUtils, so the
 * formats and parsing rules live there. Several names map to one DateUtils call. Only laterOf adds
 * logic, building a maximum from DateUtils.earlierOf.
 */
package io.aida.plato.util;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZonedDateTime;

/** Date texts of the calendar screens, in the formats of DateUtils. */
public final class NiceDateUtil {

    private NiceDateUtil() {
    }

    /** "yyyy-MM-dd" */
    public static String formatIsoDate(LocalDate date) {
        return DateUtils.formatIsoDate(date);
    }

    public static String toYearMonthDate(LocalDate date) {
        return DateUtils.formatIsoDate(date);
    }

    /**
     * This is the reverse of toYearMonthDate. fromFullDateTime and parseFullDateTimeString below
     * are likewise two names for one parse call.
     */
    public static LocalDate fromYearMonthDate(String date) {
        return DateUtils.parseIsoDate(date);
    }

    public static LocalDate parseIsoDateValue(String date) {
        return DateUtils.parseIsoDateValue(date);
    }

    /** "dd/MM/yyyy" */
    public static String toDayMonthYear(LocalDate date) {
        return DateUtils.formatDayMonthYear(date);
    }

    public static LocalDate fromDayMonthYear(String date) {
        return DateUtils.parseDayMonthYear(date);
    }

    /** "dd MMM" */
    public static String toDateMonth(LocalDate date) {
        return DateUtils.formatDayMonth(date);
    }

    /** "MMM - y" */
    public static String toMonthYear(LocalDate date) {
        return DateUtils.formatMonthYear(date);
    }

    public static String formatMonthYearDateTime(ZonedDateTime dateTime) {
        return DateUtils.formatMonthYearDateTime(dateTime);
    }

    public static String formatWeekdayDate(ZonedDateTime dateTime) {
        return DateUtils.formatWeekdayDate(dateTime);
    }

    public static String formatDateTime12(ZonedDateTime dateTime) {
        return DateUtils.formatDateTime12(dateTime);
    }

    /** "HH:mm" */
    public static String to24HrTime(ZonedDateTime dateTime) {
        return DateUtils.formatClock(dateTime);
    }

    public static LocalTime from24HrTime(String time) {
        return DateUtils.parseTime(time);
    }

    /** The API's date-time text. */
    public static String toFullDateTime(ZonedDateTime dateTime) {
        return DateUtils.formatDateTimeDefault(dateTime);
    }

    public static ZonedDateTime fromFullDateTime(String dateTime) {
        return DateUtils.parseDateTime(dateTime);
    }

    public static ZonedDateTime parseFullDateTimeString(String dateTime) {
        return DateUtils.parseDateTime(dateTime);
    }

    /**
     * Converts the calendar widget's selected day into a LocalDate by way of
     * DateUtils.toLocalDate.
     */
    public static LocalDate localDatefrom(CalendarDay day) {
        return DateUtils.toLocalDate(day);
    }

    /** The later of the two. */
    public static ZonedDateTime laterOf(ZonedDateTime first, ZonedDateTime second) {
        // The result of DateUtils.earlierOf is compared by identity with first. When earlierOf
        // returns that same object, the method gives second; in every other case, including an
        // equal but distinct object, it gives first.
        return DateUtils.earlierOf(first, second) == first ? second : first;
    }
}
