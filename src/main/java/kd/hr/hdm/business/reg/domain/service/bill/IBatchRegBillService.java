package kd.hr.hdm.business.reg.domain.service.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.reg.domain.service.ServiceFactory;

/**
 * 批量转正单服务接口
 */
public interface IBatchRegBillService {

    static IBatchRegBillService getInstance() {
        return ServiceFactory.getService(IBatchRegBillService.class);
    }

    /**
     * 按id查询批量转正单
     * @param selectProperties 查询字段
     * @param batchId 批量转正单id
     * @return 批量转正单，不存在时为 null
     */
    DynamicObject queryOne(String selectProperties, long batchId);

    /**
     * 查询批量转正单
     * @param selectProperties 查询字段
     * @param filters 过滤条件
     * @return 批量转正单
     */
    DynamicObject[] query(String selectProperties, QFilter[] filters);

    /**
     * 更新批量转正单
     * @param dys 批量转正单
     */
    void update(DynamicObject[] dys);
}
