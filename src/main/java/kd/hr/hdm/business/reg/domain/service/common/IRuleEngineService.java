/*
 * Declares batch rule engine calls for registration bills. One pair of methods returns a single
 * string result per Long key, for the entry and leave date conversion factor. The other pair
 * returns a list of result maps per key, for the factor used when an exception is raised. Each
 * pair takes either bill objects or employment file ids.
 */
package kd.hr.hdm.business.reg.domain.service.common;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.reg.domain.service.ServiceFactory;

public interface IRuleEngineService {

    static IRuleEngineService getInstance() {
        return ServiceFactory.getService(IRuleEngineService.class);
    }

    /**
     * 批量 获取入职登记 入职离职时间转换因子 规则引擎结果
     */
    Map<Long, String> batchCallRegNearPreDateRuleEngine(List<DynamicObject> billObjs);

    /**
     * 批量 获取入职登记 入职离职时间转换因子 规则引擎结果
     */
    Map<Long, String> batchCallRegNearPreDateRuleEngineByErManFileIds(List<Long> erManFileIds);

    /**
     * 批量 获取异常发起时入转调离因子 规则引擎结果
     */
    Map<Long, List<Map<String, Object>>> batchCallProbationExceptionRuleEngineList(List<DynamicObject> billObjs);

    /**
     * 批量 获取异常发起时入转调离因子 规则引擎结果
     */
    Map<Long, List<Map<String, Object>>> batchCallProbationExceptionRuleEngineListByErManFileIds(List<Long> erManFileIds);

}
