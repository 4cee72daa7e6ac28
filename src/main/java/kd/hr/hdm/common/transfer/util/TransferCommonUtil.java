/*
 * Shared conversions held as static Function fields so they can be passed straight to map calls. A
 * null input gives null, and so does empty text for string2Date, but STRINGADDONE turns empty text
 * into "1" and throws NumberFormatException on non-numeric text. Each date formatter is created
 * per call because SimpleDateFormat is not thread-safe and these Functions are shared.
 */
package kd.hr.hdm.common.transfer.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Function;

import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.login.utils.DateUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 调动通用工具
 */
public final class TransferCommonUtil {

    /**
     * 数字文本加一，空值视为0，如调动阶段"1"得"2"
     */
    public static final Function<String, String> STRINGADDONE = text -> String.valueOf(
            (HRStringUtils.isEmpty(text) ? 0 : Integer.parseInt(text.trim())) + 1);

    /**
     * 日期文本 yyyy-MM-dd，空值为null
     */
    public static final Function<Date, String> formatDate = date -> date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);

    /**
     * 日期文本转日期，按 JSONObject.getDate 的读法，空值或格式不符为null
     */
    public static final Function<String, Date> string2Date = text -> {
        // castToDate throws a RuntimeException on text it cannot read. The exception is caught
        // here so that bad input gives null instead of failing the caller.
        try {
            return HRStringUtils.isEmpty(text) ? null : TypeUtils.castToDate(text);
        } catch (RuntimeException e) {
            return null;
        }
    };

    /**
     * 日期时间文本 yyyy-MM-dd HH:mm:ss，空值为null
     */
    public static final Function<Date, String> formatStandardDate = date -> date == null ? null
            : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);

    /**
     * 前一天，空值为null
     */
    public static final Function<Date, Date> GETYESTERDAY = date -> date == null ? null : DateUtils.addDays(date, -1);

    private TransferCommonUtil() {
    }
}
