/*
 * Maps the two postpone-inquiry outcomes the code handles to their stored text codes. getCode
 * gives the value to write or match; for example, DISAGREE gives "1030".
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 延期转正问询结果（postponeaskresult）
 */
public enum PostponeAskResultEnum {

    /**
     * 待反馈
     */
    PENDING_FEEDBACK("1010"),

    /**
     * 不同意
     */
    DISAGREE("1030");

    private final String code;

    PostponeAskResultEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
