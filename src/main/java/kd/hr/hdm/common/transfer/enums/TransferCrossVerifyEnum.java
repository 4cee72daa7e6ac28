package kd.hr.hdm.common.transfer.enums;

/**
 * 人事异动交叉验证的场景
 */
public enum TransferCrossVerifyEnum {

    /**
     * 信息变更
     */
    CROSS_INFOCHANGE
}
