package kd.sdk.hr.hdm.business.transfer;

import kd.bos.entity.datamodel.IDataModel;

/**
 * 调动单异动类型变化时的扩展点
 */
public interface ITransferAffactionService {

    /**
     * 按异动类型设置调入公司、调入部门
     */
    void setAffactionRelativeField(IDataModel model);
}
