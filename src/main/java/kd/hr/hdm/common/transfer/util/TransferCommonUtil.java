package kd.hr.hdm.common.transfer.util;

import java.util.function.Function;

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

    private TransferCommonUtil() {
    }
}
