/*
 * Turns a stored probation-period unit code into the localized word shown after a period length.
 */
package kd.hr.hdm.common.reg.util;

import kd.bos.dataentity.resource.ResManager;

/**
 * 转正显示文本工具
 */
public final class RegDirectUtil {

    private RegDirectUtil() {
    }

    /**
     * 试用期单位的显示名称：1 月、2 周、3 天，其他为空串
     */
    public static String getProbationUnit(String unit) {
        // The literal is the receiver of equals, so a null unit passes every branch without
        // throwing and falls through to the empty string, as an unknown code such as "4" does.
        if ("1".equals(unit)) {
            return ResManager.loadKDString("个月", "RegDirectUtil_0", "hr-hdm-business", new Object[0]);
        }
        if ("2".equals(unit)) {
            return ResManager.loadKDString("周", "RegDirectUtil_1", "hr-hdm-business", new Object[0]);
        }
        if ("3".equals(unit)) {
            return ResManager.loadKDString("天", "RegDirectUtil_2", "hr-hdm-business", new Object[0]);
        }
        return "";
    }
}
