/*
 * Holds the batch transfer type id. getType returns a boxed Long, so compare it with equals, not
 * ==.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 调动类别（transfertype）
 */
public enum TransferTypeEnum {

    /**
     * 批量调动
     */
    BATCH(1563784896172811264L);

    private final Long type;

    TransferTypeEnum(Long type) {
        this.type = type;
    }

    public Long getType() {
        return type;
    }
}
