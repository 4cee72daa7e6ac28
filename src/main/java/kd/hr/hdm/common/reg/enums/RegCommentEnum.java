package kd.hr.hdm.common.reg.enums;

/**
 * 转正意见（转正单 regcomment 引用的 hdm_regcomment id）
 */
public enum RegCommentEnum {

    /**
     * 同意转正
     */
    AGREE(1010L);

    private final Long id;

    RegCommentEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
