/*
 * Converts the ajobgradescm code to an id from hbjm_jobgradescm, with no position-type label and
 * no dependency on another field.
 */
package kd.hr.hdm.business.domain.transfer.batchimport.handler;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.common.batch.EntryImportNumberToIdBO;

/**
 * 调入职等方案导入处理器：职等方案编码（ajobgradescm）转id
 */
public class JobGradeScmImportHandler extends TransferBaseDataImportHandler {

    public JobGradeScmImportHandler(EntryImportNumberToIdBO entryImportNumberToIdBO) {
        super(entryImportNumberToIdBO, "ajobgradescm", null, "jobGradeScmNumber2Id",
                ResManager.loadKDString("调入职等方案编码无匹配的基础资料", "JobGradeScmImportHandler_0", "hr-hdm-business", new Object[0]), "hbjm_jobgradescm", null);
    }
}
