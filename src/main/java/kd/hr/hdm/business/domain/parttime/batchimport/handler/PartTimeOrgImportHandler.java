/*
 * Converts department numbers in imported part-time rows into department ids. cacheNumnbers
 * gathers each row's aadminorg number into a set. listAllIdByNumber queries all of them at once as
 * of the current date and stores the returned per-number records. number2Id checks and rewrites
 * each row from those records and collects the resolved ids. The query step has to run between
 * caching and conversion, since number2Id reads only orgMap.
 */
package kd.hr.hdm.business.domain.parttime.batchimport.handler;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.common.batch.AbstractImportHandler;
import kd.hr.hdm.business.common.batch.EntryImportWrapper;
import kd.hr.hdm.business.common.batch.JsonObjectUtil;
import kd.hr.hdm.business.domain.parttime.batchimport.PartTimeEntryImportNumberToIdBO;
import kd.hr.hdm.business.domain.transfer.service.external.AdminOrgExternalService;

/**
 * 部门导入处理器
 */
public class PartTimeOrgImportHandler extends AbstractImportHandler {
    private static final Log LOGGER = LogFactory.getLog(PartTimeOrgImportHandler.class);
	/**
	 * A set, so each number is queried once however many rows share it.
	 */
	private Set<String> orgList = new HashSet<>();
	private Map<String,Map<String,Object>> orgMap = new HashMap<>();
	/**
	 * Gets one entry per converted row, so a department used by several rows appears several
	 * times.
	 */
	private List<Long> orgIds = new ArrayList<>();
	
	public PartTimeOrgImportHandler(PartTimeEntryImportNumberToIdBO entryImportNumberToIdBO) {
		super(entryImportNumberToIdBO);
	}

	@Override
    public void cacheNumnbers(EntryImportWrapper entryImportWrapper) {
		JSONObject baseData = entryImportWrapper.getJsonObject().getJSONObject("aadminorg");
		if (baseData == null){
			return;
		}
		String number = baseData.getString("number");
		orgList.add(number);
	}

	@Override
	public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> listAllIdByNumber(){
		return (importSource -> {
			try {
				LOGGER.info("start genOrgNumberIdMap");
				// Unlike the job and position handlers, this query runs even when no number was
				// cached.
				Map<String, Map<String, Object>> adminorg = AdminOrgExternalService.getInstance().queryAdminorgByNumber(new ArrayList<>(orgList), new Date());
				// The full result is logged only for batches of at most 500 rows.
				if (importSource.size() <= 500) {
					LOGGER.info("EntryImportSerivceImpl adminorgNumber2Id invokeResult : {} ", adminorg.toString());
				}
				setOrgMap(adminorg);
				LOGGER.info("end genOrgNumberIdMap");
			} catch (Exception exception) {
				LOGGER.error("EntryImportSerivceImpl adminorgNumber2Id error exception is : ", exception);
				LOGGER.error("EntryImportSerivceImpl adminorgNumber2Id invokeParam : {}", importSource.toString());
				// On failure, every row with an aadminorg object is marked as unmatched, and
				// orgMap keeps its earlier content.
				importSource.forEach(temp ->{
					JSONObject org = temp.getJsonObject().getJSONObject("aadminorg");
					if (org != null){
						temp.getValidateContext().setCompleteValidResult("orgNumber2Id",
								ResManager.loadKDString("兼职部门编码无匹配的基础资料", "PartTimeOrgImportHandler_0", "hr-hdm-business", new Object[0]));
					}
				});
			}
			return importSource;
		});
	}

	@Override
	public void number2Id(EntryImportWrapper entryImportWrapper){
		try{
			LOGGER.info("start orgNumber2Id");
			String number = (String) ((JSONObject) entryImportWrapper.getJsonObject().get("aadminorg")).get("number");

			Map<String, Object> orgInfoMap = orgMap.get(number);
			if (orgInfoMap == null){
				entryImportWrapper.getValidateContext().setCompleteValidResult("orgNumber2Id",
					ResManager.loadKDString("兼职部门编码无匹配的基础资料", "PartTimeOrgImportHandler_0", "hr-hdm-business", new Object[0]));
				return;
			}
			// A found department whose enable value is not "1" is treated the same as a missing
			// one; a null enable value throws and reaches the catch.
			if (!orgInfoMap.get("enable").equals("1")){
				entryImportWrapper.getValidateContext().setCompleteValidResult("orgNumber2Id",
					ResManager.loadKDString("兼职部门编码无匹配的基础资料", "PartTimeOrgImportHandler_0", "hr-hdm-business", new Object[0]));
				return;
			}
			Long orgId = (Long) orgInfoMap.get("id");
			// The number and name are stored beside the id-only object, since the replaced
			// aadminorg object no longer carries the number.
			entryImportWrapper.getJsonObject().put("aadminorg", JsonObjectUtil.genJSONObject.apply(orgId));
			entryImportWrapper.getJsonObject().put("aadminorg_no", number);
			entryImportWrapper.getJsonObject().put("aadminorg_name", orgInfoMap.get("name"));
			orgIds.add(orgId);
			LOGGER.info("end orgNumber2Id orgId: {}", orgId);
		}catch (Exception exception){
			LOGGER.error("error orgNumber2id :",exception);
			entryImportWrapper.getValidateContext().setCompleteValidResult("orgNumber2Id",
					ResManager.loadKDString("兼职部门编码无匹配的基础资料", "PartTimeOrgImportHandler_0", "hr-hdm-business", new Object[0]));
		}

	}

	public Set<String> getOrgList() {
		return orgList;
	}

	public Map<String, Map<String, Object>> getOrgMap() {
		return orgMap;
	}

	public void setOrgList(Set<String> orgList) {
		this.orgList = orgList;
	}

	public void setOrgMap(Map<String, Map<String, Object>> orgMap) {
		this.orgMap = orgMap;
	}

	public List<Long> getOrgIds() {
		return orgIds;
	}

	public void setOrgIds(List<Long> orgIds) {
		this.orgIds = orgIds;
	}
}
