/*
 * Declares plain query and update access to batch transfer bills. HdmDomainServiceFactory resolves
 * it by simple name to TransferBatchServiceImpl.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 批量调动单存取服务
 */
public interface ITransferBatchService {

    static ITransferBatchService getInstance() {
        return HdmDomainServiceFactory.getService(ITransferBatchService.class);
    }

    DynamicObject queryOne(String fields, long id);

    DynamicObject[] query(String fields, QFilter[] qFilters);

    void update(DynamicObject dy);
}
