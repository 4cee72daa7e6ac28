package kd.hr.hdm.common.reg.enums;

/**
 * 试用期时长单位：1 月、2 周、3 天（与 RegDateServiceImpl 一致）
 */
public enum RegDateUnitEnum {

    /**
     * 天
     */
    DAY("3");

    private final String code;

    RegDateUnitEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
