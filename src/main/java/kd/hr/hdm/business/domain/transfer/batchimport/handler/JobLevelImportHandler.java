/*
 * Converts the transfer-in job level code in column ajoblevel to an id by querying enabled
 * hbjm_joblevel records. Because ajoblevelscm is passed as the scope column, each code is matched
 * as schemeId#code against the scheme id on the same row, not by code alone.
 */
package kd.hr.hdm.business.domain.transfer.batchimport.handler;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.common.batch.EntryImportNumberToIdBO;

/**
 * 调入职级导入处理器：职级编码（ajoblevel）在本行职级方案内转id，方案由第一轮转换
 */
public class JobLevelImportHandler extends TransferBaseDataImportHandler {

    public JobLevelImportHandler(EntryImportNumberToIdBO entryImportNumberToIdBO) {
        super(entryImportNumberToIdBO, "ajoblevel", null, "jobLevelNumber2Id",
                ResManager.loadKDString("调入职级编码在职级方案中无匹配的基础资料", "JobLevelImportHandler_0", "hr-hdm-business", new Object[0]), "hbjm_joblevel", "ajoblevelscm");
    }
}
