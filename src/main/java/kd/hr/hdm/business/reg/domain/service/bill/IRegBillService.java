package kd.hr.hdm.business.reg.domain.service.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.reg.domain.service.ServiceFactory;

/**
 * 转正单服务接口
 */
public interface IRegBillService {

    static IRegBillService getInstance() {
        return ServiceFactory.getService(IRegBillService.class);
    }

    /**
     * 查询转正单
     * @param selectProperties 查询字段
     * @param filters 过滤条件
     * @return 转正单
     */
    DynamicObject[] query(String selectProperties, QFilter[] filters);

    /**
     * 批量更新转正单
     * @param regBills 转正单
     */
    void update(DynamicObject[] regBills);

    /**
     * 更新转正单
     * @param regBill 转正单
     */
    void update(DynamicObject regBill);
}
