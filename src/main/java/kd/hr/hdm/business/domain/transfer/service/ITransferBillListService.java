/*
 * Declares export support for batch operation confirm pages. One pair of methods builds the header
 * and rows for submit-type operations from DataDiv results. The other pair builds them for the
 * undo confirm page from the bills and an error log keyed by bill index.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;

/**
 * 调动单批量操作确认页的导出服务
 */
public interface ITransferBillListService {

    static ITransferBillListService getInstance() {
        return HdmDomainServiceFactory.getService(ITransferBillListService.class);
    }

    /**
     * 提交类操作确认页的导出表头
     *
     * @param keywords 操作名称
     */
    List<HRExportHeadObject> initCommitConfirmExcelHead(String keywords, String menuFlag, String confirmPageId);

    List<Map<String, Object>> initCommitConfirmExportData(List<DataDiv> transferBills, String menuFlag, String confirmPageId);

    /**
     * 撤销确认页的导出表头
     */
    List<HRExportHeadObject> inituncommitConfirmExcelHead();

    /**
     * @param errorlog 单据下标 -> 不可撤销原因
     */
    List<Map<String, Object>> inituncommitConfirmExportData(DynamicObject[] quitBills, Map<Integer, String> errorlog);
}
