package kd.hr.hdm.business.reg.domain.service.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.reg.domain.service.ServiceFactory;

/**
 * 转正申请初始化服务接口
 */
public interface IRegInitService {

    static IRegInitService getInstance() {
        return ServiceFactory.getService(IRegInitService.class);
    }

    /**
     * 按任职经历填写新转正单
     * @param newData 转正单
     * @param erManFileDy 任职经历
     */
    void initDynamicObjectByErmanFile(DynamicObject newData, DynamicObject erManFileDy);

    /**
     * 当前用户的主任职经历
     * @return 任职经历，没有时为 null
     */
    DynamicObject getErmanFileBySysId();
}
