// Stand-in for the host platform: date helpers.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class HRDateTimeUtils {

    public static Date addDay(Date date, long days) {
        return new Date(date.getTime() + days * 24L * 3600L * 1000L);
    }

    /** Whole days from a to b; only the unit "d" is used. */
    public static long dateDiff(String unit, Date a, Date b) {
        if (!"d".equals(unit)) {
            throw new IllegalArgumentException("unit " + unit);
        }
        return ChronoUnit.DAYS.between(day(a), day(b));
    }

    /** Whether a's calendar day comes before b's. */
    public static boolean dayBefore(Date a, Date b) {
        return day(a).isBefore(day(b));
    }

    public static boolean dayEquals(Date a, Date b) {
        return a == null || b == null ? a == b : day(a).equals(day(b));
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern == null ? "yyyy-MM-dd" : pattern);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        if (text == null) {
            throw new ParseException("null", 0);
        }
        return new SimpleDateFormat(pattern).parse(text);
    }

    private static java.time.LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
