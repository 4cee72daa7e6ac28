package kd.hr.hdm.common.parttime.enums;

/**
 * 校验结果级别：通过、警告、错误（错误优先）
 */
public enum ValidateRangeEnum {

    /**
     * 校验通过
     */
    VALIDATE_PASS,

    /**
     * 校验警告
     */
    VALIDATE_WARN,

    /**
     * 校验错误
     */
    VALIDATE_ERROR
}
