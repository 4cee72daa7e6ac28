/*
 * Holds the employee-file type id 1010, the same value LabRelConstants.FILE_TYPE_EMP carries for
 * regularization.
 */
package kd.hr.hdm.common.transfer.constants;

/**
 * 调动用到的人事档案常量
 */
public final class TransferLabRelConstants {

    /**
     * 档案类型：员工档案
     */
    public static final Long FILE_TYPE_EMP = 1010L;

    private TransferLabRelConstants() {
    }
}
