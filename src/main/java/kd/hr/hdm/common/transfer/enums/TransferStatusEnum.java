/*
 * Maps transfer states to the text codes stored in transferstatus. The codes skip "1", so a stored
 * "1" matches none of these constants.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 调动状态（transferstatus）
 */
public enum TransferStatusEnum {

    /**
     * 待调动
     */
    TO_TRANSFER("0"),

    /**
     * 调动完成
     */
    TRANSFER_FINISH("2"),

    /**
     * 调动终止
     */
    TRANSFER_TERM("3");

    private final String status;

    TransferStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
