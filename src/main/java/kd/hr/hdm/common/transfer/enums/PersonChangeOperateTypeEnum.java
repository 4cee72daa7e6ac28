/*
 * Maps the four person-change operations (create, modify, terminate, effect) to codes 1 to 4. Put
 * getCode() into the message, not ordinal(), which starts at 0.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 人事异动通知的操作类型，编码随消息发往人事异动服务
 */
public enum PersonChangeOperateTypeEnum {

    /**
     * 新建
     */
    OPERATE_TYPE_PERSON_CHANGE_CREATE(1),

    /**
     * 修改
     */
    OPERATE_TYPE_PERSON_CHANGE_MODIFY(2),

    /**
     * 终止
     */
    OPERATE_TYPE_PERSON_CHANGE_TERMINATIO(3),

    /**
     * 生效
     */
    OPERATE_TYPE_PERSON_CHANGE_EFFECT(4);

    private final Integer code;

    PersonChangeOperateTypeEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
