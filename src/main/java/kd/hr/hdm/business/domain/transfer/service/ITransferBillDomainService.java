/*
 * Declares transfer bill domain lookups: loading a bill by primary key, an employee's pre-transfer
 * work location and its country, and an employment file as a map. It also terminates the workflow
 * of a discarded bill.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 调动单领域服务
 */
public interface ITransferBillDomainService {

    static ITransferBillDomainService getInstance() {
        return HdmDomainServiceFactory.getService(ITransferBillDomainService.class);
    }

    DynamicObject findTransferBillById(String selectProperties, Object pk);

    /**
     * 变动前雇员工作地点的国家id
     */
    long getCountryId(long employeeId);

    /**
     * 变动前雇员的工作地点id，没有时为0
     */
    long getBaseLocationId(long employeeId);

    Map<String, Object> getErmanfile(Long ermanfileId);

    /**
     * 废弃单据对应的流程实例
     */
    void terminateWorkFlow(DynamicObject dy);
}
