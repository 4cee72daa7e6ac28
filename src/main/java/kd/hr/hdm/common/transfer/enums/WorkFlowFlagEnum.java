/*
 * Gives the text written to workflowflag. getFlag returns "1" for SECONDSUBMIT, which marks a
 * repeat submission, and "0" for INIT.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 工作流标识（workflowflag）
 */
public enum WorkFlowFlagEnum {

    /**
     * 初始
     */
    INIT("0"),

    /**
     * 二次提交
     */
    SECONDSUBMIT("1");

    private final String flag;

    WorkFlowFlagEnum(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }
}
