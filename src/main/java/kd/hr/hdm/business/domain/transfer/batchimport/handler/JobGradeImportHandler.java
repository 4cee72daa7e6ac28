/*
 * Converts the ajobgrade code to an id within the row's ajobgradescm, reading from hbjm_jobgrade,
 * and passes no position-type label.
 */
package kd.hr.hdm.business.domain.transfer.batchimport.handler;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.common.batch.EntryImportNumberToIdBO;

/**
 * 调入职等导入处理器：职等编码（ajobgrade）在本行职等方案内转id，方案由第一轮转换
 */
public class JobGradeImportHandler extends TransferBaseDataImportHandler {

    public JobGradeImportHandler(EntryImportNumberToIdBO entryImportNumberToIdBO) {
        // The last argument names the scheme field that limits the lookup, so the scheme must
        // already hold an id when this runs.
        super(entryImportNumberToIdBO, "ajobgrade", null, "jobGradeNumber2Id",
                ResManager.loadKDString("调入职等编码在职等方案中无匹配的基础资料", "JobGradeImportHandler_0", "hr-hdm-business", new Object[0]), "hbjm_jobgrade", "ajobgradescm");
    }
}
