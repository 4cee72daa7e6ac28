/*
 * Holds the starting stage "0". TransferCommonUtil.STRINGADDONE raises a stage by one, so applying
 * it to INIT gives "1".
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 调动阶段（transferstage），数字文本，每次提交加一
 */
public enum TransferStageEnum {

    /**
     * 初始阶段
     */
    INIT("0");

    private final String name;

    TransferStageEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
