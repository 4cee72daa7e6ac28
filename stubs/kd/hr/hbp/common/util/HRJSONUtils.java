// Stand-in for the host platform: reading values of JSON custom parameters.
package kd.hr.hbp.common.util;

public class HRJSONUtils {

    /** The Long of a number or of digits; null for anything else. */
    public static Long getLongValOfCustomParam(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value != null && value.toString().trim().matches("-?\\d+") ? Long.valueOf(value.toString().trim()) : null;
    }
}
