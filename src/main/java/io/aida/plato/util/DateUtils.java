package io.aida.plato.util;

import com.prolificinteractive.materialcalendarview.b_2;

import java.util.Locale;

import v.d.a.f_2;
import v.d.a.h_2;
import v.d.a.q_2;
import v.d.a.t_2;
import v.d.a.v.c_2;

/**
 * Every pattern uses Locale.ENGLISH, so month and weekday names do not follow the device language.
 */
public class DateUtils {

    public static String formatIsoDate(f_2 date) {
        // The "yyyy-MM-dd" pattern zero-pads month and day, and parseIsoDate reads the same
        // pattern back.
        return date.N(c_2.i("yyyy-MM-dd", Locale.ENGLISH));

    }

    public static f_2 parseIsoDate(String date) {
        return f_2.F0(date, c_2.i("yyyy-MM-dd", Locale.ENGLISH));
    }

    public static f_2 parseIsoDateValue(String date) {
        return f_2.F0(date, c_2.i("yyyy-MM-dd", Locale.ENGLISH));
    }

    public static String formatLongDate(f_2 date) {
        return date.N(c_2.i("EEEE, d MMMM", Locale.ENGLISH));
    }

    public static String formatDayMonth(f_2 date) {
        return date.N(c_2.i("dd MMM", Locale.ENGLISH));
    }

    public static String formatDayMonthYear(f_2 date) {
        // A null date gives an empty string. The other formatters here do not check for null.
        if (date == null) {
            return "";
        }
        return date.N(c_2.i("dd/MM/yyyy", Locale.ENGLISH));
    }

    public static f_2 parseDayMonthYear(String dateStr) {
        return f_2.F0(dateStr,  c_2.i("dd/MM/yyyy", Locale.ENGLISH));
    }

    public static f_2 toLocalDate(b_2 day) {
        // the calendar day's month is zero-based
        return f_2.B0(day.i(), day.h()+1, day.g());
    }

    public static String formatMonthYear(f_2 date) {
        // "MMM - y" gives a short month name, a spaced hyphen, and the year without padding.
        return date.N(c_2.i("MMM - y", Locale.ENGLISH));
    }

    public static String formatTime(h_2 time) {
        return time.N(c_2.i("HH:mm", Locale.ENGLISH));
    }

    public static h_2 parseTime(String time) {
        c_2.i("HH:mm", Locale.ENGLISH);
        return h_2.h0(time);
    }

    public static t_2 parseDateTime(String dateTime) {
        return t_2.x0(dateTime, c_2.l).a0(q_2.P());
    }

    public static String formatClock(t_2 dateTime) {
        return dateTime.M(c_2.i("HH:mm", Locale.ENGLISH));
    }

    public static String formatDayMonthTime(t_2 dateTime) {
        // "hh" is the 12-hour clock, and "a" adds the AM/PM marker.
        return dateTime.M(c_2.i("dd MMM - hh:mm a", Locale.ENGLISH));
    }

    public static String formatMonthYearDateTime(t_2 dateTime) {
        return dateTime.M(c_2.i("MMM - y",Locale.ENGLISH));
    }

    public static String formatWeekdayDate(t_2 dateTime) {
        // "EE" gives the short weekday name, for example "Mon".
        return dateTime.M(c_2.i("EE, dd MMM yyyy", Locale.ENGLISH));
    }

    public static String formatTime12(h_2 time) {
        return time.N(c_2.i("hh:mm a", Locale.ENGLISH));
    }

    public static String formatDateTime12(t_2 dateTime) {
        return dateTime.M(c_2.i("hh:mm a", Locale.ENGLISH));
    }

    public static String formatMonthDay(t_2 dateTime) {
        return dateTime.M(c_2.i("MMM d", Locale.ENGLISH));
    }

    public static String formatDateTimeDefault(t_2 dateTime) {
        return dateTime.M(c_2.l);
    }

    public static t_2 earlierOf(t_2 dateTime1, t_2 dateTime2) {
        int c = dateTime1.compareTo(dateTime2);
        if (c<=0) {
            return dateTime2;
        }
        return dateTime1;
    }


}
