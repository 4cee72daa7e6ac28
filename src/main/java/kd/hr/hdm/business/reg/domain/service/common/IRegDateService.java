package kd.hr.hdm.business.reg.domain.service.common;

import java.util.Date;

import kd.hr.hdm.business.reg.domain.service.ServiceFactory;

/**
 * 获取日期接口
 */
public interface IRegDateService {

    /**
     * Returns the implementation registered with ServiceFactory; callers use this rather than
     * instantiating an implementation class.
     */
    static IRegDateService getInstance() {
        return ServiceFactory.getService(IRegDateService.class);
    }

    /**
     * 计算日期
     * @param preEntryDate 预计入职日期
     * @param payCycleDuration 周期长度
     * @param payCycleUnit 周期单位
     * @return 计算日期
     */
    Date calcDate(Date preEntryDate, int payCycleDuration, String payCycleUnit);
}
