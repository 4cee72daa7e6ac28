/*
 * Pairs each batch operation key, stored as operatetype, with its display name. getType gives the
 * key and getName gives the localized text.
 */
package kd.hr.hdm.common.transfer.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 批量操作类型：提交、提交生效（操作结果中的 operatetype）
 */
public enum TransferOperateTypeEnum {

    /**
     * 提交
     */
    SUBMIT("submit", ResManager.loadKDString("提交", "TransferOperateTypeEnum_0", "hr-hdm-business", new Object[0])),

    /**
     * 提交生效
     */
    SUBMITEFFECT("submiteffect", ResManager.loadKDString("提交生效", "TransferOperateTypeEnum_1", "hr-hdm-business", new Object[0]));

    private final String type;

    /**
     * The localized label is loaded once, when the enum class initializes. It is separate from
     * Enum.name(), which still returns "SUBMIT" or "SUBMITEFFECT".
     */
    private final String name;

    TransferOperateTypeEnum(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
