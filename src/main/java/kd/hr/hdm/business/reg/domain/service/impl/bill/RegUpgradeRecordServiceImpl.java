/*
 * Upgrade-record service that passes queries, single saves and blank-object creation straight to
 * the repository singleton, with no filtering, validation or transaction handling of its own, so
 * callers get exactly what the repository returns.
 */
package kd.hr.hdm.business.reg.domain.service.impl.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.reg.domain.repository.database.RegUpgradeRecordRepository;
import kd.hr.hdm.business.reg.domain.service.bill.IRegUpgradeRecordService;

/**
 * hr-hdm-business
 *
 * 转正升级记录服务实现类
 *
 */
public class RegUpgradeRecordServiceImpl implements IRegUpgradeRecordService {

    @Override
    public DynamicObject[] query(String selectProperties, QFilter[] qFilters) {
        return RegUpgradeRecordRepository.getInstance().query(selectProperties,qFilters);
    }

    @Override
    public void saveOne(DynamicObject dynamicObject) {
        RegUpgradeRecordRepository.getInstance().saveOne(dynamicObject);
    }

    @Override
    public DynamicObject generateEmptyDynamicObject() {
        return RegUpgradeRecordRepository.getInstance().generateEmptyDynamicObject();
    }
}
