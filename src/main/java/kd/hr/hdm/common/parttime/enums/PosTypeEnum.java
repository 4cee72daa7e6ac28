/*
 * Maps the three job-mode codes to localized display names and back, so imported text can be
 * turned into a mode.
 */
package kd.hr.hdm.common.parttime.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 兼职任岗模式（apositiontype）：标准岗位 0，岗位 1，职位 2
 */
public enum PosTypeEnum {

    /**
     * 标准岗位
     */
    STD_POS("0"),

    /**
     * 岗位
     */
    POS("1"),

    /**
     * 职位
     */
    JOB("2");

    private final String code;

    PosTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 导入文件中的任岗模式显示文本
     */
    public String getName() {
        // Any constant other than STD_POS and POS falls to the default branch, which covers JOB.
        switch (this) {
            case STD_POS:
                return ResManager.loadKDString("标准岗位", "EntryImportNumberToIdBO_2", "hr-hdm-business", new Object[0]);
            case POS:
                return ResManager.loadKDString("岗位", "EntryImportNumberToIdBO_0", "hr-hdm-business", new Object[0]);
            default:
                return ResManager.loadKDString("职位", "EntryImportNumberToIdBO_7", "hr-hdm-business", new Object[0]);
        }
    }

    /**
     * 按显示文本取任岗模式，无匹配时为 null
     */
    public static PosTypeEnum getByName(String name) {
        for (PosTypeEnum posType : values()) {
            // The comparison uses the name in the current language, so text in another language
            // matches nothing; a null name returns null.
            if (posType.getName().equals(name)) {
                return posType;
            }
        }
        return null;
    }
}
