/*
 * Fetches card fields for hspm_ermanfile records from the remote hspm IHSPMService and keys them
 * by a chosen field. getCardFieldByErManFileIds is the core call, and getCardFieldByErManFileId,
 * getCardFieldByNumbers and getCardFieldByBosUserIds all end in it. The number and user-id paths
 * first resolve file ids with IHRPIService.listFieldsFilterInfo under a filter, then group the
 * card fields by number. These chained methods return an empty map as soon as a stage yields
 * nothing.
 */
package kd.hr.hdm.business.domain.service.hspm.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.openservicehelper.hrpi.HRPIPersonServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.service.hrpi.IHRPIService;
import kd.hr.hdm.business.domain.service.hspm.IHSPMService;

public class IHSPMServiceImpl implements IHSPMService {

	private static final Log LOGGER = LogFactory.getLog(IHSPMServiceImpl.class);

	@Override
	@SuppressWarnings("unchecked")
	public Map<Object, Map<String, Object>> getCardFieldByErManFileIds(List<Long> erManFileIds,
			String groupFieldName) {
		LOGGER.info("invoke IHSPMService.getCardFields erManFileIds：{}", JSON.toJSONString(erManFileIds));
		List<Map<String, Object>> list = (List<Map<String, Object>>) HRMServiceHelper.invokeHRService("hspm",
				"IHSPMService", "getCardFields", new Object[] { erManFileIds });
		LOGGER.info("invoke IHSPMService.getCardFields result：{}", JSON.toJSONString(list));
		// The key is the value of groupFieldName, or of id when that name is empty. Records
		// sharing a key keep the later one, so two records with number E1 leave only the second.
		return list.stream().collect(Collectors.toMap(
				(m) -> m.get(HRStringUtils.isEmpty(groupFieldName) ? "id" : groupFieldName), m -> m, (v1, v2) -> v2));
	}

	@Override
	public Map<String, Object> getCardFieldByErManFileId(Long erManFileID) {
		// Groups by id so that the lookup below can use the given file id as the key.
		Map<Object, Map<String, Object>> result = getCardFieldByErManFileIds(Lists.newArrayList(erManFileID), "id");
		if (CollectionUtils.isEmpty(result)) {
			return new HashMap<>();
		}
		// A response without this id yields an empty map, never null.
		return Optional.ofNullable(result.get(erManFileID)).orElseGet(HashMap::new);
	}

	@Override
	public DynamicObject[] listPrimaryErManFilesByEmpNumber(List<String> empNumberList) {
		LOGGER.info("invoke IHSPMService.listPrimaryErmanFilesByEmpnumber empNumberList：{}",
				JSON.toJSONString(empNumberList));
		// The remote result is cast straight to a DynamicObject array without further checks.
		return (DynamicObject[]) HRMServiceHelper.invokeHRService("hspm", "IHSPMService",
				"listPrimaryErmanFilesByEmpnumber", new Object[] { empNumberList });
	}

	@Override
	public Map<Object, Map<String, Object>> getCardFieldByNumbers(List<String> numberList) {
		QFilter filter = new QFilter("number", "in", numberList)
				.and(new QFilter("businessstatus", "=", "1")) // 业务数据
				.and(new QFilter("empposrel.isprimary", "=", "1") // 主任职
						.and(new QFilter("empentrel.labrelstatusprd", "=", Long.valueOf(1010L))));
		IHRPIService service = IHRPIService.getInstance();
		// Only the id field is read, because these ids just feed the card-field call.
		DynamicObject[] dataSetJoinEmp = service.listFieldsFilterInfo("id", filter, "hspm_ermanfile");
		if (dataSetJoinEmp.length == 0) {
			LOGGER.warn("erManFiles is empty");
			return new HashMap<>();
		}
		List<Long> erManFileIds = Arrays.stream(dataSetJoinEmp).map(dy -> dy.getLong("id")).collect(Collectors.toList());
		// 按工号分组获取档案卡片字段
		Map<Object, Map<String, Object>> erManFileMap = IHSPMService.getInstance().getCardFieldByErManFileIds(erManFileIds, "number");
		if (erManFileMap.isEmpty()) {
			LOGGER.error("erManFileMap is empty");
			return new HashMap<>();
		}
		return erManFileMap;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Map<Object, Map<String, Object>> getCardFieldByBosUserIds(List<Long> userIds) {
		// 调用平台接口查人员信息
		Map<String, Object> personInfoByUserIdsMap = HRPIPersonServiceHelper.queryPersonInfoByUserIds(userIds);
		// A null or empty platform response ends the lookup early with an empty map.
		if (personInfoByUserIdsMap == null || personInfoByUserIdsMap.isEmpty()) {
			LOGGER.warn("personInfoByUserIdsMap is empty");
			return new HashMap<>();
		}
		// The data entry holds one info map per user, and only its employee value is used.
		Map<Long, Map<String, Object>> personInfoByUserIdsData = (Map<Long, Map<String, Object>>) personInfoByUserIdsMap
				.get("data");
		List<Object> employeeIds = personInfoByUserIdsData.values().stream().map((o) -> o.get("employee"))
				.collect(Collectors.toList());
		// Unlike getCardFieldByNumbers, this filter matches on employee and requires
		// iscurrentversion instead of the labrelstatusprd condition.
		QFilter filter = new QFilter("employee", "in", employeeIds);
		filter.and(new QFilter("empposrel.isprimary", "=", "1"));
		filter.and(new QFilter("iscurrentversion", "=", "1"));
		filter.and(new QFilter("businessstatus", "=", "1"));
		IHRPIService service = IHRPIService.getInstance();
		// 获取erManFilesId
		DynamicObject[] dataSetJoinEmp = service.listFieldsFilterInfo("id", filter, "hspm_ermanfile");
		if (dataSetJoinEmp.length == 0) {
			LOGGER.warn("erManFiles is empty");
			return new HashMap<>();
		}
		List<Long> erManFileIds = Arrays.stream(dataSetJoinEmp).map(dy -> dy.getLong("id")).collect(Collectors.toList());
		// 根据erManFilesId 查询档案卡片字段
		Map<Object, Map<String, Object>> erManFileMap = IHSPMService.getInstance().getCardFieldByErManFileIds(erManFileIds, "number");
		if (erManFileMap.isEmpty()) {
			LOGGER.error("erManFileMap is empty");
			return new HashMap<>();
		}
		return erManFileMap;
	}
}
