/*
 * Fixed change-action ids for regularization, its delay and the process sync. They are boxed Long
 * values of 1010 and up, so compare them with equals rather than ==.
 */
package kd.hr.hdm.common.reg.constants;

/**
 * 转正相关的变动动作 id
 */
public final class RegActionConstants {

    /**
     * 转正
     */
    public static final Long REG_ACTION_ID = 1010L;

    /**
     * 延期转正（缓办）
     */
    public static final Long REG_DELAY_ACTION_ID = 1020L;

    /**
     * 转正过程同步（试用期信息）
     */
    public static final Long REG_HALF_ACTION_ID = 1030L;

    private RegActionConstants() {
    }
}
