/*
 * Decides whether the current menu is the side that started a transfer bill, by pairing the menu
 * flag with the stored originator code.
 */
package kd.hr.hdm.common.transfer.util;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.common.transfer.enums.TransferOriginatorEnum;

/**
 * 调动判断工具
 */
public final class TransferJudgementUtil {

    private TransferJudgementUtil() {
    }

    /**
     * 当前菜单是否为单据发起方：调入(in)对应发起方2，调出(out)对应1，调动申请(apply)对应3
     *
     * @param menuflag   菜单类型
     * @param originator 发起方
     * @return 是发起方返回true
     */
    public static boolean isOrginator(String menuflag, String originator) {
        // && binds tighter than ||, so this is three menu/originator pairs and one match is
        // enough. For example, ("out","1") is true and ("in","1") is false, and the apply case
        // compares against the literal "3" rather than an enum constant.
        return HRStringUtils.equals("in", menuflag) && HRStringUtils.equals(TransferOriginatorEnum.IN.getOriginator(), originator)
                || HRStringUtils.equals("out", menuflag) && HRStringUtils.equals(TransferOriginatorEnum.OUT.getOriginator(), originator)
                || HRStringUtils.equals("apply", menuflag) && HRStringUtils.equals("3", originator);
    }
}
