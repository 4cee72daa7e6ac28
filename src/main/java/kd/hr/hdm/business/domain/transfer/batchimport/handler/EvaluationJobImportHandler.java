/*
 * Reuses the job lookup to turn the aevaluationjob code into an id under its own error key,
 * through the constructor that passes no position-type label.
 */
package kd.hr.hdm.business.domain.transfer.batchimport.handler;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.common.batch.EntryImportNumberToIdBO;

/**
 * 调入评定职位导入处理器：评定职位编码（aevaluationjob）转id，不限任岗模式
 */
public class EvaluationJobImportHandler extends JobImportHandler {

    public EvaluationJobImportHandler(EntryImportNumberToIdBO entryImportNumberToIdBO) {
        super(entryImportNumberToIdBO, "aevaluationjob", "evaluationJobNumber2Id",
                ResManager.loadKDString("调入评定职位编码无匹配的基础资料", "EvaluationJobImportHandler_0", "hr-hdm-business", new Object[0]));
    }
}
