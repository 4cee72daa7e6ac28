/*
 * Converts the job level scheme code in ajoblevelscm to an id by querying enabled hbjm_joblevelscm
 * records by plain code, with no scope column and no post pattern filter.
 */
package kd.hr.hdm.business.domain.transfer.batchimport.handler;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.common.batch.EntryImportNumberToIdBO;

/**
 * 调入职级方案导入处理器：职级方案编码（ajoblevelscm）转id
 */
public class JobLevelScmImportHandler extends TransferBaseDataImportHandler {

    public JobLevelScmImportHandler(EntryImportNumberToIdBO entryImportNumberToIdBO) {
        // The scheme id written into ajoblevelscm here is what JobLevelImportHandler reads to
        // build its schemeId#code keys.
        super(entryImportNumberToIdBO, "ajoblevelscm", null, "jobLevelScmNumber2Id",
                ResManager.loadKDString("调入职级方案编码无匹配的基础资料", "JobLevelScmImportHandler_0", "hr-hdm-business", new Object[0]), "hbjm_joblevelscm", null);
    }
}
