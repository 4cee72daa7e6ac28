package kd.hr.hdm.business.reg.domain.service.earlywarn;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hdm.business.reg.domain.service.ServiceFactory;

/**
 * Works out who receives early-warning mail for registration bills. The flags apply to the whole
 * collection, so bills of different kinds need separate calls.
 */
public interface IRegEarlyWarnService {

    /**
     * 获取实例
     */
    static IRegEarlyWarnService getInstance() {
        return ServiceFactory.getService(IRegEarlyWarnService.class);
    }

    /**
     * 批量获取接收人
     * @param regCollection 入职登记单
     * @param isWaitEffect 是否为等待生效入职登记单
     * @param isTrialPeriod 是否为转正登记单
     * @param isTransfer 是否为定调岗登记单
     * @param isBeLeftAfter 是否试用期影响因子为开
     * @return 预警邮件接收人
     */
    Map<String, Set<Long>> batchGetReceiver(DynamicObjectCollection regCollection,
                                            boolean isWaitEffect,
                                            boolean isTrialPeriod,
                                            boolean isTransfer,
                                            boolean isBeLeftAfter);
}
