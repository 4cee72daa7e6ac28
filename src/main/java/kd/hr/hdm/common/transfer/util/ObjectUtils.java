/*
 * Provides one emptiness check for the transfer code. Each call is passed unchanged to
 * HRObjectUtils.isEmpty.
 */
package kd.hr.hdm.common.transfer.util;

import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * 判空工具：null、空文本、空集合、空映射和空数组为空
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean isEmpty(Object object) {
        return HRObjectUtils.isEmpty(object);
    }
}
