/*
 * Maps the codes stored in postpattern to constants that carry localized names. getEnumByCode
 * turns a stored code into a constant, and getName gives its label, which differs from
 * Enum.name().
 */
package kd.hr.hdm.common.transfer.enums;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;

/**
 * 任岗模式（postpattern）
 */
public enum TransferPostpatternEnum {

    /**
     * 标准岗位
     */
    STPOSITION("0", ResManager.loadKDString("标准岗位", "TransferPostpatternEnum_0", "hr-hdm-business", new Object[0])),

    /**
     * 岗位
     */
    POSITION("1", ResManager.loadKDString("岗位", "TransferPostpatternEnum_1", "hr-hdm-business", new Object[0])),

    /**
     * 职位
     */
    JOB("2", ResManager.loadKDString("职位", "TransferPostpatternEnum_2", "hr-hdm-business", new Object[0]));

    private final String code;

    private final String name;

    TransferPostpatternEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * 编码对应的任岗模式，未知编码为null
     */
    public static TransferPostpatternEnum getEnumByCode(String code) {
        // Scans the constants in declaration order. "1" gives POSITION, while "3" or null gives
        // null because no constant's code is null, so check the result before calling getName.
        return Arrays.stream(values()).filter(value -> value.code.equals(code)).findFirst().orElse(null);
    }

    public String getName() {
        return name;
    }
}
