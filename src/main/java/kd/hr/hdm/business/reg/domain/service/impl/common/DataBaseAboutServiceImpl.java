/*
 * Lists regularization categories that have enable set to "1", reading their number, name, status,
 * enable flag and group through the category repository.
 */
package kd.hr.hdm.business.reg.domain.service.impl.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.reg.domain.repository.database.RegCateGoryRepository;
import kd.hr.hdm.business.reg.domain.service.common.IDataBaseAboutService;

/**
 * 面向数据库的领域服务实现类
 */
public class DataBaseAboutServiceImpl implements IDataBaseAboutService {

    @Override
    public DynamicObject[] listRegCateGory() {
        QFilter filter = new QFilter("enable", "=", "1");
        // Selecting group.id next to group lets callers read the group's id directly from each
        // row.
        String selectFields = "number,name,status,enable,group,group.id";
        return RegCateGoryRepository.getInstance()
                .listRegCateGory(selectFields, filter);
    }
}
