/*
 * Converts the position code in aposition to an id, only on rows whose postpattern equals the
 * localized text for position; other rows are skipped. Ids come from the admin org external
 * service's position history query as of today. hisBaseDataMapToNumberBoIdGroupMap turns the data
 * list of that response into the code to id map. StpositionImportHandler reuses this whole flow
 * and overrides only queryHisByNumber.
 */
package kd.hr.hdm.business.domain.transfer.batchimport.handler;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.common.batch.EntryImportNumberToIdBO;
import kd.hr.hdm.business.domain.transfer.service.external.AdminOrgExternalService;

/**
 * 调入岗位导入处理器：任岗模式为岗位的行，岗位编码（aposition）转id
 */
public class PositionImportHandler extends TransferBaseDataImportHandler {

    public PositionImportHandler(EntryImportNumberToIdBO entryImportNumberToIdBO) {
        this(entryImportNumberToIdBO, "aposition", ResManager.loadKDString("岗位", "PositionImportHandler_0", "hr-hdm-business", new Object[0]),
                "positionNumber2Id", ResManager.loadKDString("调入岗位编码无匹配的基础资料", "PositionImportHandler_1", "hr-hdm-business", new Object[0]));
    }

    /**
     * This constructor is protected so StpositionImportHandler can pass its own column, post
     * pattern text and error key and message.
     */
    protected PositionImportHandler(EntryImportNumberToIdBO entryImportNumberToIdBO, String field, String postPattern, String errorKey, String errorMsg) {
        super(entryImportNumberToIdBO, field, postPattern, errorKey, errorMsg);
    }

    @Override
    protected Map<String, Long> queryIdByNumber(List<String> numberList) {
        // The data entry of the response is cast unchecked to a list of maps. Any exception thrown
        // here is caught by listAllIdByNumber, which then marks every row that carries a code with
        // this handler's error.
        return hisBaseDataMapToNumberBoIdGroupMap((List<Map<String, Object>>) queryHisByNumber(numberList).get("data"));
    }

    /**
     * 按编码查询当前有效的版本：{data: [{number, boid, enable}]}
     */
    protected Map<String, Object> queryHisByNumber(List<String> numberList) {
        return AdminOrgExternalService.getInstance().queryPositionHisByNumber(numberList, new Date());
    }
}
