/*
 * Declares the checks that decide whether a transfer bill may be submitted or withdrawn based on
 * its approval status, and whether the current menu is the originating side; getInstance obtains
 * the implementation from HdmDomainServiceFactory.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 调动单校验服务
 */
public interface ITransferBillValidateService {

    static ITransferBillValidateService getInstance() {
        return HdmDomainServiceFactory.getService(ITransferBillValidateService.class);
    }

    /**
     * 审批状态为暂存、待重新提交时可提交
     */
    boolean isEnableSubmiteByAuditStatus(DynamicObject transferDy);

    /**
     * 审批状态为已提交时可撤回
     */
    boolean isEnableUnSubmitByAuditStatus(DynamicObject transferDy);

    /**
     * 当前菜单是否为单据发起方
     */
    boolean isOrginor(String type, IDataModel model);
}
