/*
 * Holds the one category id the code names, POSTPHONE (1030), which RegProcessConstants copies
 * into DELAY_REG_CATEGORY_ID.
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 转正类别（转正单 regcategory 引用的类别数据 id）
 */
public enum RegCategoryEnum {

    /**
     * 延期转正
     */
    POSTPHONE(1030L);

    private final Long id;

    RegCategoryEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
