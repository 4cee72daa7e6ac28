/*
 * Declares a lookup of registration category records, returned as DynamicObject arrays, whose
 * implementation is obtained through ServiceFactory.
 */
package kd.hr.hdm.business.reg.domain.service.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.reg.domain.service.ServiceFactory;

/**
 * 获取数据库数据接口
 */
public interface IDataBaseAboutService {

    /**
     * Asks ServiceFactory for the implementation on every call; the interface itself keeps no
     * instance.
     */
    static IDataBaseAboutService getInstance() {
        return ServiceFactory.getService(IDataBaseAboutService.class);
    }

    /**
     * 查询登记类别
     * @return 登记类别
     */
    DynamicObject[] listRegCateGory();

}
