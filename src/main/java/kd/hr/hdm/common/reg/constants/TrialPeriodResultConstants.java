/*
 * Fixed trial-period result ids: REG_PASS is 1010 and REG_NOT_PASS is 1020. Both are boxed Longs,
 * so compare them with equals, not ==.
 */
package kd.hr.hdm.common.reg.constants;

/**
 * 试用期结果（试用期结果基础资料 id，转正过程 trialperiodrst、试用期结果 probationrst）
 */
public final class TrialPeriodResultConstants {

    /**
     * 转正通过
     */
    public static final Long REG_PASS = 1010L;

    /**
     * 转正不通过
     */
    public static final Long REG_NOT_PASS = 1020L;

    private TrialPeriodResultConstants() {
    }
}
