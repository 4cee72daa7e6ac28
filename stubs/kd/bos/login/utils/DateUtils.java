// Stand-in for the host platform: date helpers.
package kd.bos.login.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /** The date as text in the pattern; null for null. */
    public static String formatDate(Object date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format((Date) date);
    }
}
