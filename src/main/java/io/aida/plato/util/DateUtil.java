package io.aida.plato.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** java.util.Date texts of the attendance and profile screens (English names). */
public final class DateUtil {

    private DateUtil() {
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /** "yyyy-MM-dd", the key of a day. */
    public static String toYearMonthDay(Date date) {
        return format("yyyy-MM-dd", date);
    }

    /** "HH:mm" */
    public static String toHourMinute(Date date) {
        return format("HH:mm", date);
    }

    /** For example "05 Mar 2021". */
    public static String toDisplayDate(Date date) {
        return format("dd MMM yyyy", date);
    }

    /** For example "09:30 AM". */
    public static String toDisplayTime(Date date) {
        return format("hh:mm a", date);
    }

    /** "yyyy-MM-dd"; null gives null. */
    public static String formatDate(Date date) {
        return date == null ? null : format("yyyy-MM-dd", date);
    }

    /** ISO-8601 in UTC, for example "2021-03-05T09:30:00Z"; null gives null. */
    public static String formatDateTime(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return iso.format(date);
    }

    public static long secondsSinceEpoch() {
        return System.currentTimeMillis() / 1000;
    }
}
