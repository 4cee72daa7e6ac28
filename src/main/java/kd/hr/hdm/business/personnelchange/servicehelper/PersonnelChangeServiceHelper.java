/*
 * Resolves personnel-change actions for HR bills through outside services. It maps action names or
 * numbers to ids, lists the action ids tied to a submitted bill, and finds the labor-relation
 * statuses allowed for each action. Several methods branch on
 * HPFSTemplatePropertyHandler.isNewChgAction. New-style change actions go to the hpfs
 * IHPFSPersonChgService or to the new-action query of IPersonAboutService, and old-style ones go
 * to PersonExternalService or the old-action query. The methods with a try block log failures and
 * return empty collections instead of throwing.
 */
package kd.hr.hdm.business.personnelchange.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.common.HPFSTemplatePropertyHandler;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;
import kd.hr.hdm.business.reg.RegPeronalBillHelper;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.common.reg.constants.LabRelConstants;

public class PersonnelChangeServiceHelper {

	private static final Log LOGGER = LogFactory.getLog(PersonnelChangeServiceHelper.class);

	/**
	 * True when the employee's labor-relation status class equals LabRelConstants.QUIT; because
	 * equals is called on the constant, a null status gives false.
	 */
	public static boolean isQuit(long employeeId) {
		Long laborrelStatus = RegPeronalBillHelper.getInstance().queryLabRelStatusCls(employeeId);
		return LabRelConstants.QUIT.equals(laborrelStatus);
	}

	/**
	 * Maps each action's value under the field named by type to the action's id. If anything in
	 * the stream fails it is logged and an empty map comes back, as happens when two actions
	 * resolve to the same key (Collectors.toMap rejects duplicates) or a key is null. A null or
	 * empty action list also gives an empty map.
	 */
	public static Map<String, Long> getAffactionMap(String type, String pageId) {
		List<Map<String, Object>> affactionInfos = PersonExternalService.getInstance().getAffactionInfos(pageId);
		LOGGER.info("affactionInfos:{}", affactionInfos);
		boolean isEmpty = affactionInfos == null || affactionInfos.isEmpty();
		if (!isEmpty) {
			try {
				return affactionInfos.stream().collect(Collectors.toMap(item -> {
					Object key = item.get(type);
					LOGGER.info("key:{}", key);
					// multilingual keys are resolved to the current language
					if (key instanceof OrmLocaleValue) {
						return ((OrmLocaleValue) key).getLocaleValue();
					}
					// A plain map value is read at the current language's string, the key
					// Lang.get().toString(), and the entry found there becomes the key.
					if (key instanceof Map) {
						return ((Map<?, ?>) key).get(Lang.get().toString()).toString();
					}
					return key.toString();
				}, item -> (Long) item.get("id")));
			} catch (Exception exception) {
				LOGGER.error("getAffactionMap error:", exception);
			}
		}
		return new HashMap<>();
	}

	/**
	 * Asks the hpfs service for change actions that match the given numbers or names. sign tells
	 * it which field to match, and isNewChgAction tells it which action model the page uses. The
	 * service's data map is returned only when success is true; otherwise the result is an empty
	 * map.
	 */
	public static Map<String, DynamicObject> getNewAffactionMap(String type, Set<String> objects, String pageId) {
		Map<String,Object> requestMap = new HashMap<>();
		requestMap.put("sign",type);
		requestMap.put("values", objects);
		requestMap.put("isNewChgAction", HPFSTemplatePropertyHandler.isNewChgAction(pageId));
		Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeBizService("hr", "hpfs",
				"IHPFSPersonChgService", "getChgActionByNumberOrName", new Object[] { requestMap });
		LOGGER.info("getNewAffactionmap result:{}", result);
		if ((Boolean) result.get("success")) {
			return (Map<String, DynamicObject>)result.get("data");
		}
		return new HashMap<>();
	}

	/**
	 * Chooses where action ids come from by the page's action model: new-style actions from the
	 * hpfs bill-source query, old ones from PersonExternalService.
	 */
	public static List<Long> getAffactionMapByBusinessKey(String pageId, String submitNumber) {
		List<Long> affactionInfos;
		if (HPFSTemplatePropertyHandler.isNewChgAction(pageId)) {
			affactionInfos = getActionResByBillSource(submitNumber);
		} else {
			affactionInfos = PersonExternalService.getInstance().getAffactionIds(submitNumber);
		}
		return affactionInfos;
	}

	/**
	 * Collects the id of each record in the service's data list, in list order; an unsuccessful
	 * call gives an empty list.
	 */
	public static List<Long> getActionResByBillSource(String submitNumber) {
		Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeBizService("hr", "hpfs",
				"IHPFSPersonChgService", "getActionResByBillSource", new Object[] { submitNumber });
		LOGGER.info("getActionResByBillSource result:{}", result);
		if ((Boolean) result.get("success")) {
			List<Map<String,Object>> data = (List<Map<String, Object>>) result.get("data");
			return data.stream().map(map -> (Long)map.get("id")).collect(Collectors.toList());
		}
		return new ArrayList<>();
	}

	public static List<Long> getLaborrelstatusByAffaction(DynamicObject affaction) {
		List<DynamicObject> laborrelstatusDys = getLaborrelstatusDyByAffaction(affaction);
		return laborrelstatusDys.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
	}

	/**
	 * Queries with a list holding one id and reads back that id's entry. The action's own
	 * isnewchgaction flag, not a page setting, picks the new or old query. A query error, or an id
	 * missing from the result, gives an empty list.
	 */
	public static List<DynamicObject> getLaborrelstatusDyByAffaction(DynamicObject affaction) {
		Map<Long, List<DynamicObject>> laborrelstatusMap = new HashMap<>(8);
		long affactionId = affaction.getLong("id");
		try {
			List<Long> affactionIds = new ArrayList<>();
			affactionIds.add(affactionId);
			if(affaction.getBoolean("isnewchgaction")){
				laborrelstatusMap = IPersonAboutService.getInstance().queryLaborrelstatusStatusByNewAffactions(affactionIds);
			}else {
				laborrelstatusMap = IPersonAboutService.getInstance().queryLaborrelstatusStatusByOldAffactions(affactionIds);
			}
		} catch (Exception e) {
			LOGGER.error("getLaborrelstatusStatusByAffaction error:", e);
		}
		return laborrelstatusMap.containsKey(affactionId) ? laborrelstatusMap.get(affactionId) : new ArrayList<>(0);
	}

	/**
	 * Unlike the single-action method, this one takes the new/old choice from the fixed page id
	 * hdm_reg_hpfs_new and applies it to every id in the list; an error gives an empty map.
	 */
	public static Map<Long, List<DynamicObject>> getLaborrelstatusByAffactions(List<Long> affactionIds) {
		try {
			Map<Long, List<DynamicObject>> laborrelstatusMap;
			if(HPFSTemplatePropertyHandler.isNewChgAction("hdm_reg_hpfs_new")){
				laborrelstatusMap = IPersonAboutService.getInstance().queryLaborrelstatusStatusByNewAffactions(affactionIds);
			}else {
				laborrelstatusMap = IPersonAboutService.getInstance().queryLaborrelstatusStatusByOldAffactions(affactionIds);
			}
			return laborrelstatusMap;
		} catch (Exception e) {
			LOGGER.error("getLaborrelstatusByAffactions error:", e);
		}
		return new HashMap<>(0);
	}
}
