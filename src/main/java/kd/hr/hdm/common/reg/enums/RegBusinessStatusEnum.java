/*
 * getCode gives the text each state is stored as; for example, ALREADY_REGED gives "1040". The
 * enum only maps from constant to code, so to interpret a stored value, compare it with each
 * constant's getCode().
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 转正业务状态（转正单、转正过程、试用期信息的 regstatus）
 * 1020 为转正中，代码中只作字面值出现（见 RegApplyRepository、RegNearPreDateRepository），故无枚举项
 */
public enum RegBusinessStatusEnum {

    /**
     * 待转正
     */
    WAIT_REG("1010"),

    /**
     * 待生效：单据审批通过，等待生效日期
     */
    REG_PENDINGTOBEVALID("1030"),

    /**
     * 已转正
     */
    ALREADY_REGED("1040"),

    /**
     * 转正不通过
     */
    REJECT_REG("1050");

    private final String code;

    RegBusinessStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
