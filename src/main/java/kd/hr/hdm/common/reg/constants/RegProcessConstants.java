/*
 * Exposes the delayed-regularization category id (1030). It is copied from
 * RegCategoryEnum.POSTPHONE when the class initializes, so the two always hold the same value.
 */
package kd.hr.hdm.common.reg.constants;

import kd.hr.hdm.common.reg.enums.RegCategoryEnum;

/**
 * 转正流程常量
 */
public final class RegProcessConstants {

    /**
     * 延期转正类别 id，即 RegCategoryEnum.POSTPHONE
     */
    public static final Long DELAY_REG_CATEGORY_ID = RegCategoryEnum.POSTPHONE.getId();

    private RegProcessConstants() {
    }
}
