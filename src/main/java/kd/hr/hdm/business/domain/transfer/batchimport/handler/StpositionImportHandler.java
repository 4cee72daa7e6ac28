/*
 * Converts the standard position code in astposition to an id, only on rows whose postpattern
 * equals the localized standard position text. It inherits the PositionImportHandler flow and
 * changes only the source, which is the standard position query of the admin org external service
 * as of today.
 */
package kd.hr.hdm.business.domain.transfer.batchimport.handler;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.common.batch.EntryImportNumberToIdBO;
import kd.hr.hdm.business.domain.transfer.service.external.AdminOrgExternalService;

/**
 * 调入标准岗位导入处理器：任岗模式为标准岗位的行，标准岗位编码（astposition）转id
 */
public class StpositionImportHandler extends PositionImportHandler {

    public StpositionImportHandler(EntryImportNumberToIdBO entryImportNumberToIdBO) {
        super(entryImportNumberToIdBO, "astposition", ResManager.loadKDString("标准岗位", "StpositionImportHandler_0", "hr-hdm-business", new Object[0]),
                "stpositionNumber2Id", ResManager.loadKDString("调入标准岗位编码无匹配的基础资料", "StpositionImportHandler_1", "hr-hdm-business", new Object[0]));
    }

    @Override
    protected Map<String, Object> queryHisByNumber(List<String> numberList) {
        // This must return the same {data: [...]} shape as the parent's method, because the
        // parent's queryIdByNumber reads the data entry of whatever this returns.
        return AdminOrgExternalService.getInstance().queryStdPositionByNumber(numberList, new Date());
    }
}
