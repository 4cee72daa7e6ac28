/*
 * Declares the batch registration contract: filling derived fields on a collection of entry rows,
 * either before saving or during import, with the implementation looked up by interface class
 * through HdmAppServiceFactory.
 */
package kd.hr.hdm.business.application.reg.service;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hdm.business.application.transfer.service.HdmAppServiceFactory;

/**
 * hdm-business-application接口
 * <p>批量登记接口</p>
 */
public interface IBatchRegService {

    /**
     * 获取实例
     *
     * @return
     */
    static IBatchRegService getInstance(){
        return HdmAppServiceFactory.getService(IBatchRegService.class);
    }

    /**
     * 保存时填充字段
     * @param entryEntity
     */
    public void fillDynamicObjectCollection4Save(DynamicObjectCollection entryEntity);

    /**
     * 导入时填充字段
     * @param entryEntity
     */
    public void fillDynamicObjectCollection4Import(DynamicObjectCollection entryEntity);
}
