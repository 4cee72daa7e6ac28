/*
 * Declares one operation that sets whether position fields must be entered, based on the post
 * pattern, using the transfer data, form model and view. getInstance passes this interface's class
 * to HdmDomainServiceFactory.getService.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * @desc: 异动单岗位模式服务
 *
 */
public interface ITransferPostPatternService {
    static ITransferPostPatternService getInstance() {
        return HdmDomainServiceFactory.getService(ITransferPostPatternService.class);
    }

    /**
     * 根据岗位模式设置岗位字段值是否必录
     *
     * @param transferModel  异动数据集
     * @param view 视图
     */
    void setPositionMustInputByPostPattern(DynamicObject transferModel, IDataModel model, IFormView view);
}
