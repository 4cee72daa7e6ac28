/*
 * Converts the job numbers in imported part-time rows into job ids in three steps. cacheNumnbers
 * collects each row's bjob number, listAllIdByNumber runs one batch query over the collected
 * numbers and stores a number-to-id map, and number2Id rewrites each row from that map. The list
 * and map are instance state, so the query step must run after all rows are cached and before any
 * row is converted.
 */
package kd.hr.hdm.business.domain.parttime.batchimport.handler;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.common.batch.AbstractImportHandler;
import kd.hr.hdm.business.common.batch.EntryImportWrapper;
import kd.hr.hdm.business.common.batch.JsonObjectUtil;
import kd.hr.hdm.business.domain.parttime.batchimport.PartTimeEntryImportNumberToIdBO;
import kd.hr.hdm.business.domain.transfer.service.external.JobExternalService;

/**
 *兼职职位导入处理器
 */
public class PartTimeJobImportHandler extends AbstractImportHandler {
    private static final Log LOGGER = LogFactory.getLog(PartTimeJobImportHandler.class);
    /**
     * A list, so a number repeated across rows is sent to the query once per row.
     */
    private List<String> jobList = new ArrayList<>();

    /**
     * Holds only enabled jobs; it is left unchanged when no number was cached or the query failed.
     */
    private Map<String, Long> jobMap = new HashMap<>();
	
	public PartTimeJobImportHandler(PartTimeEntryImportNumberToIdBO partTimeEntryImportNumberToIdBO) {
		super(partTimeEntryImportNumberToIdBO);
	}

	@Override
    public void cacheNumnbers(EntryImportWrapper entryImportWrapper) {
		JSONObject baseData = entryImportWrapper.getJsonObject().getJSONObject("bjob");
		if (baseData == null){
			return;
		}
		String number = baseData.getString("number");
		jobList.add(number);
	}

	@Override
	public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> listAllIdByNumber(){
		return (importSource -> {
			try {
				LOGGER.info("start JobImportHandler genOrgNumberIdMap");
				// With no cached numbers the query is skipped and jobMap keeps its current
				// content.
				if(!jobList.isEmpty()){
					Map<String, Object> jobHisSimpleInfo = JobExternalService.getInstance().invokeQueryJobHisSimpleInfo(jobList, null);
					DynamicObjectCollection data = (DynamicObjectCollection) jobHisSimpleInfo.get("data");
					// Keeps records whose enable value equals "1" and maps number to boid. For a
					// number returned twice the first wins: J01 with boid 10 and then boid 11 maps
					// to 10. A record with no enable value throws, which sends control to the
					// catch.
					Map<String, Long> jobinfoMap = data.stream()
							.filter(temp -> temp.get("enable").equals("1"))
							.collect(
									Collectors.toMap(
											temp -> ((String) temp.get("number")),
											temp -> ((Long) temp.get("boid")),
											(k1, k2) -> k1
									));
					setJobMap(jobinfoMap);
				}
				LOGGER.info("end JobImportHandler genOrgNumberIdMap");
			} catch (Exception exception) {
				LOGGER.error("EntryImportSerivceImpl JobImportHandler listAllIdByNumber error exception is : ", exception);
				LOGGER.error("EntryImportSerivceImpl JobImportHandler JobImportHandler invokeParam : {}", importSource.toString());
				// On any failure, every row that carries a bjob object gets the no-match result,
				// while the rows themselves are returned unchanged.
				importSource.forEach(temp ->{
					JSONObject job = temp.getJsonObject().getJSONObject("bjob");
					if (job != null){
						temp.getValidateContext().setCompleteValidResult("jobNumber2Id",
								ResManager.loadKDString("兼职职位编码无匹配的基础资料", "PartTimeJobImportHandler_0", "hr-hdm-business", new Object[0]));
					}
				});
			}
			return importSource;
		});
	}

	@Override
	public void number2Id(EntryImportWrapper entryImportWrapper) {
		try{
			LOGGER.info("start jobNumber2Id");
			JSONObject importSource = entryImportWrapper.getJsonObject();
			String postpattern = importSource.getString("apositiontype");
			// Only rows whose apositiontype equals the localized text for job are converted; rows
			// of other types keep their bjob object as imported.
			if (!ResManager.loadKDString("职位", "EntryImportNumberToIdBO_7", "hr-hdm-business", new Object[0]).equals(postpattern)){
				return;
			}
			// A row with no bjob object throws here and is handled by the catch below.
			String number = (String) ((JSONObject) entryImportWrapper.getJsonObject().get("bjob")).get("number");
			//获取number对应的id
			Long jobId = jobMap.get(number);
			// A number not in jobMap records the no-match result, but the row is still rewritten
			// below with the looked-up id, which is then null.
			if (jobId == null) {
				entryImportWrapper.getValidateContext().setCompleteValidResult("jobNumber2Id",
						String.format(ResManager.loadKDString("兼职职位编码无匹配的基础资料", "PartTimeJobImportHandler_0", "hr-hdm-business", new Object[0]), number)
				);
			}
			entryImportWrapper.getJsonObject().put("bjob", JsonObjectUtil.genJSONObject.apply(jobId));
			entryImportWrapper.getJsonObject().put("bjob_no",number);
			LOGGER.info("end jobNumber2Id jobId : {}", jobId);
		}catch (Exception exception){
			LOGGER.error("error jobNumber2Id exception:", exception);
			String number = getJsonBaseDataDyNumber(entryImportWrapper.getJsonObject(), "bjob");
			entryImportWrapper.getValidateContext().setCompleteValidResult("jobNumber2Id",
					String.format(ResManager.loadKDString("兼职任职职位编码无匹配的基础资料", "PartTimeJobImportHandler_0", "hr-hdm-business", new Object[0]), number)
			);
		}

	}

	public List<String> getJobList() {
		return jobList;
	}

	public Map<String, Long> getJobMap() {
		return jobMap;
	}

	public void setJobList(List<String> jobList) {
		this.jobList = jobList;
	}

	public void setJobMap(Map<String, Long> jobMap) {
		this.jobMap = jobMap;
	}
}
