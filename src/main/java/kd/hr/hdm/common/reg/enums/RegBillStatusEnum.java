/*
 * Maps each bill state to the letter stored in billstatus, A through H, and getCode returns that
 * letter. RegNewAuditStatusEnum uses the same letters, so its CHECKED matches APPROVEPASSED ("C")
 * and both ABANDONED constants store "F".
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 转正单单据状态（billstatus），与本模块其他单据的状态字母一致
 */
public enum RegBillStatusEnum {

    /**
     * 暂存
     */
    TEMPSTORAGE("A"),

    /**
     * 已提交
     */
    ALREADYSUBMIT("B"),

    /**
     * 审批通过
     */
    APPROVEPASSED("C"),

    /**
     * 审批中
     */
    APPROVING("D"),

    /**
     * 审批不通过
     */
    APPROVEREJECTED("E"),

    /**
     * 已废弃
     */
    ABANDONED("F"),

    /**
     * 待重新提交
     */
    WAITRESUBMIT("G"),

    /**
     * 已删除
     */
    DELETED("H");

    private final String code;

    RegBillStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
