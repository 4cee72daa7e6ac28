/*
 * Declares access to batch transfer entries, which are the transfer bills of a batch looked up by
 * batch id, plus saving one entry. The service is obtained through HdmDomainServiceFactory.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 批量调动分录服务
 */
public interface ITransferBatchEntryService {

    static ITransferBatchEntryService getInstance() {
        return HdmDomainServiceFactory.getService(ITransferBatchEntryService.class);
    }

    /**
     * 批量调动单的调动单
     *
     * @param mid 批量调动单id
     */
    DynamicObject[] queryEntryEntities(Long mid);

    /**
     * 保存一条分录，人员任职变化时重新占用编制
     */
    void update(DynamicObject newDynamicObject);
}
