/*
 * Turns epoch-millisecond timestamps into display strings in the device's default locale, using
 * two fixed patterns or one the caller supplies, and reports the current time and the default
 * time-zone ID.
 */
package in.midaza.probuddy.utils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {

    /**
     * Both formatters are built once at class load and keep the default time zone and locale
     * current at that moment; a timestamp of 0 under UTC gives "00:00" and, in an English locale,
     * "01 Jan 1970".
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    public static String formatTime(long timestamp) {
        return timeFormat.format(new Date(timestamp));
    }

    public static String formatWithPattern(long timestamp, String pattern) {
        // Built on each call, so it follows whatever default zone and locale are in force at the
        // time of the call.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new java.util.Date(timestamp));
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String formatDay(long timestamp) {
        return dateFormat.format(new java.util.Date(timestamp));
    }
}
