/*
 * Batch registration bill service that passes each call unchanged to the BatchRegRepository
 * instance. Reads by id, reads by filters and updates therefore all behave as that repository
 * does.
 */
package kd.hr.hdm.business.reg.domain.service.impl.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.reg.domain.service.bill.IBatchRegBillService;
import kd.hr.hdm.business.repository.BatchRegRepository;

/**
 * 批量入职登记接口实现类
 */
public class BatchRegBillServiceImpl implements IBatchRegBillService {
    @Override
    public DynamicObject queryOne(String selectProperties, long batchId) {
        // The repository is fetched on each call rather than held in a field.
        return BatchRegRepository.getInstance().queryOne(selectProperties, batchId);
    }

    @Override
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return BatchRegRepository.getInstance().query(selectProperties, filters);
    }

    @Override
    public void update(DynamicObject[] dys) {
        BatchRegRepository.getInstance().update(dys);
    }
}
