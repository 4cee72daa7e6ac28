/*
 * Gives the validation levels whose codes key the message map. Look entries up by getCode(), "1"
 * or "2", never by name().
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 转正单校验信息的级别（校验信息 Map 的键）
 */
public enum RegBillServiceEnum {

    /**
     * 警告
     */
    WARNING("1"),

    /**
     * 错误
     */
    ERROR("2");

    private final String code;

    RegBillServiceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
