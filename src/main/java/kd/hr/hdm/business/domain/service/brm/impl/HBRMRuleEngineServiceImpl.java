/*
 * Adapts this module's rule-engine requests to the remote rule service, invoked through
 * HRMServiceHelper.invokeHRMPService with app "brm" and service "IBRMRuleService". Single calls
 * pack the scene, business unit, optional policy ids and inputs into one request map and return
 * the raw response map. Batch calls send the whole input list to one of two remote operations,
 * chosen by buDif. They then index the responses by serial number and rebuild one result per
 * input, in input order. Requests and responses are logged at info level.
 */
package kd.hr.hdm.business.domain.service.brm.impl;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hdm.business.domain.service.brm.IBRMRuleEngineService;
import kd.hr.hdm.business.reg.domain.service.impl.common.RuleEngineServiceImpl;
import kd.hr.hdm.common.util.RuleEngineUtil;

public class HBRMRuleEngineServiceImpl implements IBRMRuleEngineService {
	private static final Log LOGGER = LogFactory.getLog(RuleEngineServiceImpl.class);

	@Override
	public Map<String, Object> callRuleEngine(String sceneNumber, String buNumber, Map<String, Object> inputParams) {
		// This overload fixes bizApp to "hpb" and sends no policy ids.
		return callRuleEngine("hpb", sceneNumber, buNumber, null, inputParams);
	}

	@Override
	public Map<String, Object> callRuleEngine(String bizApp, String sceneNumber, String buNumber, List<Long> executePolicyIds, Map<String, Object> inputParams) {
		Map<String, Object> requestMap = Maps.newHashMapWithExpectedSize(5);
		requestMap.put("bizApp", bizApp);
		requestMap.put("sceneNumber", sceneNumber);
		requestMap.put("buNumber", buNumber);
		// Empty or null policy ids and inputs are left out of the request, so the remote side sees
		// the key as absent, not empty.
		if (!CollectionUtils.isEmpty(executePolicyIds)) {
			requestMap.put("executePolicyIds", executePolicyIds);
		}
		if (!CollectionUtils.isEmpty(inputParams)) {
			requestMap.put("inputParams", inputParams);
		}
		LOGGER.info("callRuleEngine bizApp:{} sceneNumber:{} buNumber:{} inputParams:{}", bizApp, sceneNumber, buNumber, inputParams);
		Map<String, Object> ruleResultMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("brm", "IBRMRuleService", "callRuleEngine", new Object[]{requestMap});
		LOGGER.info("callRuleEngine response :{}", ruleResultMap);
		return ruleResultMap;
	}

	@Override
	public List<Map<String, Object>> batchCallRuleEngine(List<Map<String, Object>> inputParamsMapList, boolean buDif) {
		// true sends the list to batchCallRuleEngineDif, and false sends it to
		// batchCallRuleEngine.
		List<Map<String, Object>> ruleEngineResults = buDif ? brmBatchCallRuleEngineDif(inputParamsMapList) : brmBatchCallRuleEngine(inputParamsMapList);
		Map<String, Map<String, Object>> respResultMap = RuleEngineUtil.getRespResultMap(ruleEngineResults);
		// Keeps input order. For example, inputs with serial numbers 1 and 2 plus one without a
		// serial number give [response for "1", response for "2", empty map]. A serial number that
		// has no entry in the response map gives null, per Map.get.
		return inputParamsMapList.stream().map(inputParamsMap -> {
			Object serialNumber = inputParamsMap.get("serialNumber");
			Map<String, Object> respResult = new HashMap<>();
			if (!HRObjectUtils.isEmpty(serialNumber)) {
				respResult = respResultMap.get(serialNumber.toString());
			}
			return respResult;
		}).collect(Collectors.toList());
	}

	@Override
	public List<List<Map<String, Object>>> batchCallRuleEngineResultList(List<Map<String, Object>> inputParamsMapList, boolean buDif) {
		List<Map<String, Object>> ruleEngineResults = buDif ? brmBatchCallRuleEngineDif(inputParamsMapList) : brmBatchCallRuleEngine(inputParamsMapList);
		Map<String, List<Map<String, Object>>> respResultMap = RuleEngineUtil.getRespResultListMap(ruleEngineResults);
		// Same matching as batchCallRuleEngine, but each input gets a list of responses. An input
		// without a serial number gets an empty list.
		return inputParamsMapList.stream().map(inputParamsMap -> {
			Object serialNumber = inputParamsMap.get("serialNumber");
			List<Map<String, Object>> respResult = new ArrayList<>();
			if (!HRObjectUtils.isEmpty(serialNumber)) {
				respResult = respResultMap.get(serialNumber.toString());
			}
			return respResult;
		}).collect(Collectors.toList());
	}

	private List<Map<String, Object>> brmBatchCallRuleEngine(List<Map<String, Object>> inputParamsMapList) {
		LOGGER.info("brmBatchCallRuleEngine inputParamsMapList:{}", inputParamsMapList);
		List<Map<String, Object>> response = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("brm", "IBRMRuleService", "batchCallRuleEngine", new Object[]{inputParamsMapList});
		LOGGER.info("brmBatchCallRuleEngine response:{}", response);
		return response;
	}

	private List<Map<String, Object>> brmBatchCallRuleEngineDif(List<Map<String, Object>> inputParamsMapList) {
		LOGGER.info("brmBatchCallRuleEngineDif inputParamsMapList:{}", inputParamsMapList);
		List<Map<String, Object>> response = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("brm", "IBRMRuleService", "batchCallRuleEngineDif", new Object[]{inputParamsMapList});
		LOGGER.info("brmBatchCallRuleEngineDif response:{}", response);
		return response;
	}

}
