package kd.hr.hdm.business.application.transfer.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 调动单应用服务
 */
public interface ITransferBillApplicationService {

    static ITransferBillApplicationService getInstance() {
        return HdmAppServiceFactory.getService(ITransferBillApplicationService.class);
    }

    /**
     * 按发文编号取员工的任免关联
     * @param appDispatchNum 发文编号
     * @param employeeId 员工id
     * @return 任免关联，无则为null
     */
    DynamicObject getAppointRemoveRelObj(String appDispatchNum, Long employeeId);
}
