package kd.hr.hdm.business.reg.domain.service.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.reg.domain.service.ServiceFactory;

/**
 * 转正升级记录服务接口
 */
public interface IRegUpgradeRecordService {

    static IRegUpgradeRecordService getInstance() {
        return ServiceFactory.getService(IRegUpgradeRecordService.class);
    }

    /**
     * 查询升级记录
     * @param selectProperties 查询字段
     * @param qFilters 过滤条件
     * @return 升级记录
     */
    DynamicObject[] query(String selectProperties, QFilter[] qFilters);

    /**
     * 保存一条升级记录
     * @param dynamicObject 升级记录
     */
    void saveOne(DynamicObject dynamicObject);

    /**
     * 新的空升级记录
     * @return 升级记录
     */
    DynamicObject generateEmptyDynamicObject();
}
