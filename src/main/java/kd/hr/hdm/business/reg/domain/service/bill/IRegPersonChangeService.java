/*
 * Declares one operation that applies due reg bills, with its shared implementation looked up
 * through the service factory.
 */
package kd.hr.hdm.business.reg.domain.service.bill;

import kd.hr.hdm.business.reg.domain.service.ServiceFactory;

/**
 * 转正生效处理服务接口
 */
public interface IRegPersonChangeService {

    static IRegPersonChangeService getInstance() {
        return ServiceFactory.getService(IRegPersonChangeService.class);
    }

    /**
     * 执行转正生效：生效日期已到的待生效单据转正（已离职的人员不予转正），并同步到人员信息
     */
    void executeRegEffect();
}
