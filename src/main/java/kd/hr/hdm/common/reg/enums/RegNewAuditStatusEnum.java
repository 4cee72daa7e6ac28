/*
 * Maps audit states to the letter written to auditstatus. The quit tests expect a closed bill to
 * carry ABANDONED "F" in both auditstatus and billstatus.
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 转正单审核状态（auditstatus），与单据状态同一套字母
 */
public enum RegNewAuditStatusEnum {

    /**
     * 已审核
     */
    CHECKED("C"),

    /**
     * 已废弃
     */
    ABANDONED("F");

    private final String code;

    RegNewAuditStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
