/*
 * Maps who started a transfer to the code stored in originator. TransferJudgementUtil matches the
 * in and out menus against IN and OUT through getOriginator.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 调动发起方（originator）
 */
public enum TransferOriginatorEnum {

    /**
     * 调出方发起
     */
    OUT("1"),

    /**
     * 调入方发起
     */
    IN("2"),

    /**
     * 员工发起
     */
    MY("4");

    private final String originator;

    TransferOriginatorEnum(String originator) {
        this.originator = originator;
    }

    public String getOriginator() {
        return originator;
    }
}
