/*
 * Converts the transfer-in department code in aorg to an id on every row. It replaces the default
 * entity query with the admin org external service, queried as of the current date. Only orgs
 * whose enable value is "1" are kept, so a disabled code is unmatched and its row gets the
 * orgNumber2Id error. getOrgIds exposes the matched ids once the batch lookup has run.
 */
package kd.hr.hdm.business.domain.transfer.batchimport.handler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hdm.business.common.batch.EntryImportNumberToIdBO;
import kd.hr.hdm.business.domain.transfer.service.external.AdminOrgExternalService;

/**
 * 调入部门导入处理器：调入部门编码（aorg）转id
 */
public class OrgImportHandler extends TransferBaseDataImportHandler {

    public OrgImportHandler(EntryImportNumberToIdBO entryImportNumberToIdBO) {
        super(entryImportNumberToIdBO, "aorg", null, "orgNumber2Id",
                ResManager.loadKDString("调入部门编码无匹配的基础资料", "OrgImportHandler_0", "hr-hdm-business", new Object[0]));
    }

    @Override
    protected Map<String, Long> queryIdByNumber(List<String> numberList) {
        // Keys come straight from a map's entry set, so they are unique and toMap cannot hit a
        // duplicate key. Each id is cast from the service's value map to Long.
        return AdminOrgExternalService.getInstance().queryAdminorgByNumber(numberList, new Date()).entrySet().stream()
                .filter(org -> "1".equals(org.getValue().get("enable")))
                .collect(Collectors.toMap(Map.Entry::getKey, org -> (Long) org.getValue().get("id")));
    }

    /**
     * 导入编码匹配到的部门id
     */
    public List<Long> getOrgIds() {
        // This is a new list built from the handler's map. It is empty before listAllIdByNumber
        // has run or when that lookup failed.
        return new ArrayList<>(getNumberIdMap().values());
    }
}
