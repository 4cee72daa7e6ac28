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
     * @param collection 试用期人员
     * @param isGetSuperior 是否取上级
     * @param isGetCharge 是否取负责人
     * @param isGetTutor 是否取导师
     * @param isGetProbationPerson 是否取试用期人员本人
     * @return 预警邮件接收人
     */
    Map<String, Set<Long>> batchGetReceiver(DynamicObjectCollection collection,
                                            boolean isGetSuperior,
                                            boolean isGetCharge,
                                            boolean isGetTutor,
                                            boolean isGetProbationPerson);
}
