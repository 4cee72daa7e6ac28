/*
 * Declares the batch transfer bill service, with an operation that undoes the submission of a
 * batch bill together with its transfer bills.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 批量调动单服务
 */
public interface IBatchTransferBillService {

    static IBatchTransferBillService getInstance() {
        // Resolved through HdmDomainServiceFactory, whose map points this name at
        // BatchTransferBillServiceImpl.
        return HdmDomainServiceFactory.getService(IBatchTransferBillService.class);
    }

    /**
     * 撤销提交批量调动单
     *
     * @param batchTransferBill 批量调动单
     * @param transferBillList  其调动单
     */
    void unsubmitBatchTransfer(DynamicObject batchTransferBill, List<DynamicObject> transferBillList);
}
