/*
 * Each out/in pair shares one letter; for example, transferOutInit and transferInInit both give
 * "A". A stored letter therefore does not tell you its side: that comes from the field it was read
 * from, transferoutstatus or transferinstatus.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 调出方/调入方审批状态（transferoutstatus/transferinstatus），与单据审批状态字母一致
 */
public enum TransferApproveStatusEnum {

    /**
     * 待调出部门提交
     */
    transferOutInit("A"),

    /**
     * 待调入部门提交
     */
    transferInInit("A"),

    /**
     * 调出已提交
     */
    transferOutSubmit("B"),

    /**
     * 调入已提交
     */
    transferInSubmit("B"),

    /**
     * 调出已废弃
     */
    transferOutDiscard("F"),

    /**
     * 调入已废弃
     */
    transferInDiscard("F");

    private final String approveStatus;

    TransferApproveStatusEnum(String approveStatus) {
        this.approveStatus = approveStatus;
    }

    public String getApproveStatus() {
        return approveStatus;
    }
}
