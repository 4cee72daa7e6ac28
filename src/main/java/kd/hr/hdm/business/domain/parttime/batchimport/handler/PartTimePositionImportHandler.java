/*
 * Converts position numbers in imported part-time rows into position ids. cacheNumnbers collects
 * each row's aposition number into a set. listAllIdByNumber queries their history records as of
 * the current date and keeps the enabled ones by number. number2Id rewrites rows of position type
 * from that map and records each resolved id. The map and id list live on the instance, so the
 * query must run after every row is cached and before conversion.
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
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.common.batch.AbstractImportHandler;
import kd.hr.hdm.business.common.batch.EntryImportWrapper;
import kd.hr.hdm.business.common.batch.JsonObjectUtil;
import kd.hr.hdm.business.domain.parttime.batchimport.PartTimeEntryImportNumberToIdBO;
import kd.hr.hdm.business.domain.transfer.service.external.AdminOrgExternalService;

/**
 * 兼职岗位导入处理器
 */
public class PartTimePositionImportHandler extends AbstractImportHandler {
    private static final Log LOGGER = LogFactory.getLog(PartTimePositionImportHandler.class);
	/**
	 * A set, so a number shared by several rows is queried once.
	 */
	private Set<String> positionList = new HashSet<>();
	private Map<String, Map<String, Object>> apositionMap = new HashMap<>();
	/**
	 * Grows by one per converted row, duplicates included.
	 */
	private List<Long> positionIds = new ArrayList<>();
	
	public PartTimePositionImportHandler(PartTimeEntryImportNumberToIdBO partTimeEntryImportNumberToIdBO) {
		super(partTimeEntryImportNumberToIdBO);
	}

	@Override
    public void cacheNumnbers(EntryImportWrapper entryImportWrapper) {
		JSONObject baseData = entryImportWrapper.getJsonObject().getJSONObject("aposition");
		if (baseData == null){
			return;
		}
		String number = baseData.getString("number");
		positionList.add(number);
	}

	@Override
	public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> listAllIdByNumber() {
		return importSource -> {
			try {
				LOGGER.info("start genPoistionNumberIdMap");
				//为空则不查询
				if(positionList.isEmpty()){
					// Returning here leaves apositionMap as it was, which is empty for a fresh
					// handler, so every position-type row later ends in the catch of number2Id.
					return importSource;
				}
				Map<String, Object> position = AdminOrgExternalService.getInstance().queryPositionHisByNumber(new ArrayList<>(positionList), new Date());
				// The result is logged only for batches of at most 500 rows.
				if (importSource.size() <= 500) {
					LOGGER.info("EntryImportSerivceImpl poistionNumber2Id invokeResult : {} ", position.toString());
				}
				List<Map<String,Object>> data = (List<Map<String,Object>>)position.get("data");
				// Keeps whole records, not just ids, so number2Id can also copy the name. For a
				// number returned twice the first record wins: P01 seen with boid 20 and then 21
				// resolves to 20.
				Map<String, Map<String, Object>> collect = data.stream()
						.filter(temp -> temp.get("enable").equals("1"))
						.collect(
								Collectors.toMap(
										temp -> ((String) temp.get("number")),
										Function.identity(),
										(k1, k2) -> k1
								));
				setApositionMap(collect);
				LOGGER.info("end genPoistionNumberIdMap");
			} catch (Exception exception) {
				LOGGER.error("EntryImportSerivceImpl poistionNumber2Id error exception is : ", exception);
				LOGGER.error("EntryImportSerivceImpl poistionNumber2Id invokeParam : {}", importSource.toString());
				// Any failure marks every row with an aposition object as unmatched and leaves
				// apositionMap unchanged.
				importSource.forEach(temp ->{
					JSONObject postion = temp.getJsonObject().getJSONObject("aposition");
					if (postion != null){
						temp.getValidateContext().setCompleteValidResult("positionNumber2Id",
								ResManager.loadKDString("兼职岗位编码无匹配的基础资料", "PartTimePositionImportHandler_0", "hr-hdm-business", new Object[0]));
					}
				});
			}
			return importSource;
		};
	}

	@Override
	public void number2Id(EntryImportWrapper entryImportWrapper){
		try {
			LOGGER.info("start positionNumber2Id");
			JSONObject importSource = entryImportWrapper.getJsonObject();
			String postpattern = importSource.getString("apositiontype");
			// Only rows whose apositiontype equals the localized text for position are converted;
			// other rows return untouched.
			if (!ResManager.loadKDString("岗位", "EntryImportNumberToIdBO_0", "hr-hdm-business", new Object[0]).equals(postpattern)){
				return;
			}
			String number = (String) ((JSONObject) entryImportWrapper.getJsonObject().get("aposition")).get("number");
			// A number absent from the map yields null here, and the boid read below then throws,
			// so the row ends in the catch with the no-match result.
			Map<String, Object> positonInfoMap = apositionMap.get(number);
			//获取number对应的id
			Long positionId = (Long) positonInfoMap.get("boid");
			if (positionId == null){
				entryImportWrapper.getValidateContext().setCompleteValidResult("positionNumber2Id",
						ResManager.loadKDString("兼职岗位编码无匹配的基础资料", "PartTimePositionImportHandler_0", "hr-hdm-business", new Object[0]));
				return;
			}
			// The id is recorded before the row is rewritten. aposition becomes an id-only object,
			// and the number and name are copied to their own keys.
			positionIds.add(positionId);
			entryImportWrapper.getJsonObject().put("aposition", JsonObjectUtil.genJSONObject.apply(positionId));
			entryImportWrapper.getJsonObject().put("aposition_no",number);
			entryImportWrapper.getJsonObject().put("aposition_name", positonInfoMap.get("name"));
			LOGGER.info("end positionNumber2Id positionId: {}", positionId);
		}catch (Exception exception){
			LOGGER.error("error positionNumber2Id exception:", exception);
			entryImportWrapper.getValidateContext().setCompleteValidResult("positionNumber2Id",
					ResManager.loadKDString("兼职岗位编码无匹配的基础资料", "PartTimePositionImportHandler_0", "hr-hdm-business", new Object[0]));
		}
	}

	public Set<String> getPositionList() {
		return positionList;
	}

	public void setPositionList(Set<String> positionList) {
		this.positionList = positionList;
	}

	public List<Long> getPositionIds() {
		return positionIds;
	}

	public void setPositionIds(List<Long> positionIds) {
		this.positionIds = positionIds;
	}

	public Map<String, Map<String, Object>> getApositionMap() {
		return apositionMap;
	}

	public void setApositionMap(Map<String, Map<String, Object>> apositionMap) {
		this.apositionMap = apositionMap;
	}
}
