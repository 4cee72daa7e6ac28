/*
 * Fills the job grade and job level schemes of each row from the scheme ranges that its evaluation
 * job defines. The ranges for every evaluation job id collected by the evaluation job handler are
 * loaded once, before rows are converted. Each row then looks up its own job id in them. This
 * handler caches no codes of its own, so it depends on EvaluationJobImportHandler being registered
 * and run first in the same round.
 */
package kd.hr.hdm.business.domain.transfer.batchimport.handler;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import kd.hr.hdm.business.common.batch.AbstractImportHandler;
import kd.hr.hdm.business.common.batch.EntryImportNumberToIdBO;
import kd.hr.hdm.business.common.batch.EntryImportWrapper;
import kd.hr.hdm.business.common.batch.JsonObjectUtil;
import kd.hr.hdm.business.domain.transfer.service.external.JobExternalService;

/**
 * 评定职位的职等、职级方案：评定职位定义了方案时，评定职位受控则其方案覆盖导入的方案（ajobgradescm、ajoblevelscm），否则只补未填的
 * <p>与 EvaluationJobImportHandler 同一轮，排在其后：评定职位在此已转为id
 */
public class EvaluationJobRelativeScmInfoHandler extends AbstractImportHandler {

    /**
     * Maps job id to its grade range, read for jobGradeScmId; it stays empty if no job ids were
     * found.
     */
    private Map<Long, Map<String, Object>> jobGradeRangeMap = new HashMap<>();

    private Map<Long, Map<String, Object>> jobLevelRangeMap = new HashMap<>();

    public EvaluationJobRelativeScmInfoHandler(EntryImportNumberToIdBO entryImportNumberToIdBO) {
        super(entryImportNumberToIdBO);
    }

    @Override
    public void cacheNumnbers(EntryImportWrapper entryImportWrapper) {
        // 评定职位编码由 EvaluationJobImportHandler 缓存
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> listAllIdByNumber() {
        return importSource -> {
            // The handler is found by its registered name, and its code-to-id map supplies every
            // job id to load.
            EvaluationJobImportHandler evaluationJobHandler = (EvaluationJobImportHandler) entryImportNumberToIdBO.getExecuteHandler().get("EvaluationJobImportHandler");
            List<Long> jobIds = new ArrayList<>(evaluationJobHandler.getNumberIdMap().values());
            if (!jobIds.isEmpty()) {
                // Both ranges are read for today's date, not for each row's effect date.
                jobGradeRangeMap = JobExternalService.getInstance().getJobGradeRangeByJobId(jobIds, new Date());
                jobLevelRangeMap = JobExternalService.getInstance().getJobLevelRangeByJobId(jobIds, new Date());
            }
            return importSource;
        };
    }

    @Override
    public void number2Id(EntryImportWrapper entryImportWrapper) {
        // A row whose evaluation job was not converted yields 0 and keeps its imported schemes.
        long jobId = getJsonBaseDataDyId(entryImportWrapper.getJsonObject(), "aevaluationjob");
        if (jobId == 0L) {
            return;
        }
        setScm(entryImportWrapper, "ajobgradescm", jobGradeRangeMap.get(jobId), "jobGradeScmId");
        setScm(entryImportWrapper, "ajoblevelscm", jobLevelRangeMap.get(jobId), "jobLevelScmId");
    }

    private void setScm(EntryImportWrapper entryImportWrapper, String field, Map<String, Object> range, String scmKey) {
        Long scmId = range == null ? null : (Long) range.get(scmKey);
        JSONObject importSource = entryImportWrapper.getJsonObject();
        // A missing or 0 scheme id changes nothing; otherwise a controlled evaluation job
        // overwrites an imported scheme, while an uncontrolled one only fills a field left empty.
        if (scmId != null && scmId != 0L && (entryImportWrapper.isEvaluationJobIsCtr() || importSource.get(field) == null)) {
            importSource.put(field, JsonObjectUtil.genJSONObject.apply(scmId));
        }
    }
}
