/*
 * Converts between ThreeTenBP dates and times and text in fixed patterns, always with the English
 * locale so month and day names do not follow the device language. Pattern formatters are built on
 * each call, and the parse methods throw DateTimeParseException on text that does not fit.
 */
package io.aida.plato.util;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Locale;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class DateUtils {

    public static String formatIsoDate(LocalDate date) {
        return date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH));

    }

    public static LocalDate parseIsoDate(String date) {
        return LocalDate.parse(date, DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH));
    }

    /**
     * Same pattern and behaviour as parseIsoDate: four-digit year, then two-digit month and day,
     * joined by hyphens.
     */
    public static LocalDate parseIsoDateValue(String date) {
        return LocalDate.parse(date, DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH));
    }

    /**
     * Full weekday name, unpadded day and full month name, with no year.
     */
    public static String formatLongDate(LocalDate date) {
        return date.format(DateTimeFormatter.ofPattern("EEEE, d MMMM", Locale.ENGLISH));
    }

    public static String formatDayMonth(LocalDate date) {
        return date.format(DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH));
    }

    /**
     * A null date gives an empty string instead of an exception; output is two-digit day and month
     * and four-digit year, slash-separated.
     */
    public static String formatDayMonthYear(LocalDate date) {
        if (date == null) {
            return "";
        }
        return date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH));
    }

    /**
     * Reverse of formatDayMonthYear; a day or month without its leading zero fails to parse.
     */
    public static LocalDate parseDayMonthYear(String dateStr) {
        return LocalDate.parse(dateStr,  DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH));
    }

    public static LocalDate toLocalDate(CalendarDay day) {
        // the calendar day's month is zero-based
        return LocalDate.of(day.getYear(), day.getMonth()+1, day.getDay());
    }

    public static String formatMonthYear(LocalDate date) {
        return date.format(DateTimeFormatter.ofPattern("MMM - y", Locale.ENGLISH));
    }

    public static String formatTime(LocalTime time) {
        return time.format(DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH));
    }

    /**
     * Uses LocalTime.parse's ISO local-time format, which needs two-digit hours and minutes and
     * also accepts seconds, such as "09:30" or "09:30:15".
     */
    public static LocalTime parseTime(String time) {
        DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH);
        return LocalTime.parse(time);
    }

    /**
     * Reads text ending in a UTC offset such as "+05:30" and moves it to the device's time zone,
     * keeping the same instant.
     */
    public static ZonedDateTime parseDateTime(String dateTime) {
        return ZonedDateTime.parse(dateTime, DateTimeFormatter.ISO_OFFSET_DATE_TIME).withZoneSameInstant(ZoneId.systemDefault());
    }

    public static String formatClock(ZonedDateTime dateTime) {
        return dateTime.format(DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH));
    }

    public static String formatDayMonthTime(ZonedDateTime dateTime) {
        // Twelve-hour clock with an AM/PM marker after the day and short month name.
        return dateTime.format(DateTimeFormatter.ofPattern("dd MMM - hh:mm a", Locale.ENGLISH));
    }

    public static String formatMonthYearDateTime(ZonedDateTime dateTime) {
        return dateTime.format(DateTimeFormatter.ofPattern("MMM - y",Locale.ENGLISH));
    }

    public static String formatWeekdayDate(ZonedDateTime dateTime) {
        return dateTime.format(DateTimeFormatter.ofPattern("EE, dd MMM yyyy", Locale.ENGLISH));
    }

    public static String formatTime12(LocalTime time) {
        return time.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH));
    }

    public static String formatDateTime12(ZonedDateTime dateTime) {
        return dateTime.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH));
    }

    public static String formatMonthDay(ZonedDateTime dateTime) {
        return dateTime.format(DateTimeFormatter.ofPattern("MMM d", Locale.ENGLISH));
    }

    public static String formatDateTimeDefault(ZonedDateTime dateTime) {
        return dateTime.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    /**
     * compareTo orders by instant first, then local date-time and zone, so only an exact tie
     * returns dateTime1 as equal.
     */
    public static ZonedDateTime earlierOf(ZonedDateTime dateTime1, ZonedDateTime dateTime2) {
        int c = dateTime1.compareTo(dateTime2);
        if (c<=0) {
            return dateTime1;
        }
        return dateTime2;
    }


}
