/*
 * Declares three operations on reg bills: taking effect, syncing the reg process, and delayed
 * effect. Each takes one bill, an array or a list, and the implementation is fetched through the
 * service factory by interface name.
 */
package kd.hr.hdm.business.reg.domain.service.bill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.reg.domain.service.ServiceFactory;

/**
 * 转正生效接口：把转正、延期转正和转正过程同步到人员信息
 */
public interface IRegEffectService {

    static IRegEffectService getInstance() {
        return ServiceFactory.getService(IRegEffectService.class);
    }

    /**
     * 转正生效
     * @param billObj 转正单
     */
    void effectReg(DynamicObject billObj);

    /**
     * The array and list forms take the same bills in bulk.
     */
    void effectReg(DynamicObject[] billObjs);

    void effectReg(List<DynamicObject> billObjs);

    /**
     * 同步转正过程
     * @param billObj 转正单
     */
    void updateReg(DynamicObject billObj);

    void updateReg(DynamicObject[] billObjs);

    void updateReg(List<DynamicObject> billObjs);

    /**
     * 延期转正生效
     * @param billObj 转正单
     */
    void delayReg(DynamicObject billObj);

    void delayReg(DynamicObject[] billObjs);

    void delayReg(List<DynamicObject> billObjs);
}
