/*
 * Converts job codes to ids by querying the job history service and grouping the returned versions
 * by code. The public constructor binds the ajob field with the job position-type label.
 */
package kd.hr.hdm.business.domain.transfer.batchimport.handler;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.common.batch.EntryImportNumberToIdBO;
import kd.hr.hdm.business.domain.transfer.service.external.JobExternalService;

/**
 * 调入职位导入处理器：任岗模式为职位的行，职位编码（ajob）转id
 */
public class JobImportHandler extends TransferBaseDataImportHandler {

    public JobImportHandler(EntryImportNumberToIdBO entryImportNumberToIdBO) {
        super(entryImportNumberToIdBO, "ajob", ResManager.loadKDString("职位", "JobImportHandler_0", "hr-hdm-business", new Object[0]),
                "jobNumber2Id", ResManager.loadKDString("调入职位编码无匹配的基础资料", "JobImportHandler_1", "hr-hdm-business", new Object[0]));
    }

    /**
     * Subclasses pass their own field, error key and message, with null in place of the
     * position-type label; EvaluationJobImportHandler uses this constructor.
     */
    protected JobImportHandler(EntryImportNumberToIdBO entryImportNumberToIdBO, String field, String errorKey, String errorMsg) {
        super(entryImportNumberToIdBO, field, null, errorKey, errorMsg);
    }

    @Override
    protected Map<String, Long> queryIdByNumber(List<String> numberList) {
        return hisBaseDataToNumberBoIdGroupMap((DynamicObjectCollection) JobExternalService.getInstance()
                .invokeQueryJobHisSimpleInfo(numberList, null).get("data"));
    }
}
