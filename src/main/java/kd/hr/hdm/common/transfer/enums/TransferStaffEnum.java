package kd.hr.hdm.common.transfer.enums;

/**
 * 编制查询方式：新增或修改
 */
public enum TransferStaffEnum {

    /**
     * 新增
     */
    NEW,

    /**
     * 修改
     */
    UPDATE
}
