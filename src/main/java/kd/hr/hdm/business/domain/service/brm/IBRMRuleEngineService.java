/*
 * Declares the single and batch rule-engine calls used by this module. getInstance obtains the
 * implementation from ServiceFactory, keyed by this interface's simple name.
 */
package kd.hr.hdm.business.domain.service.brm;

import java.util.List;
import java.util.Map;

import kd.hr.hdm.business.domain.service.ServiceFactory;

/**
 * @description: 产品规则引擎HRMP与BRM-BOS交互服务类
 */
public interface IBRMRuleEngineService {

	static IBRMRuleEngineService getInstance() {
		return ServiceFactory.getService(IBRMRuleEngineService.class);
	}

	Map<String, Object> callRuleEngine(String sceneNumber, String buNumber, Map<String, Object> inputParams);

	Map<String, Object> callRuleEngine(String bizApp, String sceneNumber, String buNumber, List<Long> executePolicyIds, Map<String, Object> inputParams);

	/**
	 * In the shown implementation, buDif picks which remote batch operation runs, and the results
	 * come back in input-list order.
	 */
	List<Map<String, Object>> batchCallRuleEngine(List<Map<String, Object>> inputParamsMapList, boolean buDif);

	List<List<Map<String, Object>>> batchCallRuleEngineResultList(List<Map<String, Object>> inputParamsMapList, boolean buDif);

}
