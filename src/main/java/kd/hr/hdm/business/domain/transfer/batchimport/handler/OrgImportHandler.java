package kd.hr.hdm.business.domain.transfer.batchimport.handler;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.common.batch.AbstractImportHandler;
import kd.hr.hdm.business.common.batch.EntryImportNumberToIdBO;
import kd.hr.hdm.business.common.batch.EntryImportWrapper;
import kd.hr.hdm.business.common.batch.JsonObjectUtil;
import kd.hr.hdm.business.domain.transfer.service.external.AdminOrgExternalService;

/**
 * 调入部门导入处理器：调入部门编码（aorg）转id
 */
public class OrgImportHandler extends AbstractImportHandler {

    private static final Log LOGGER = LogFactory.getLog(OrgImportHandler.class);

    private final Set<String> orgList = new HashSet<>();

    private Map<String, Map<String, Object>> orgMap = new HashMap<>();

    /**
     * 已转换行的部门id，按行顺序
     */
    private final List<Long> orgIds = new ArrayList<>();

    public OrgImportHandler(EntryImportNumberToIdBO entryImportNumberToIdBO) {
        super(entryImportNumberToIdBO);
    }

    @Override
    public void cacheNumnbers(EntryImportWrapper entryImportWrapper) {
        String number = getJsonBaseDataDyNumber(entryImportWrapper.getJsonObject(), "aorg");
        if (number != null) {
            orgList.add(number);
        }
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> listAllIdByNumber() {
        return importSource -> {
            try {
                if (!orgList.isEmpty()) {
                    orgMap = AdminOrgExternalService.getInstance().queryAdminorgByNumber(new ArrayList<>(orgList), new Date());
                }
            } catch (Exception exception) {
                LOGGER.error("OrgImportHandler listAllIdByNumber error", exception);
                importSource.stream().filter(temp -> temp.getJsonObject().getJSONObject("aorg") != null)
                        .forEach(temp -> temp.setCompleteValidResult("orgNumber2Id", getErrorMsg()));
            }
            return importSource;
        };
    }

    @Override
    public void number2Id(EntryImportWrapper entryImportWrapper) {
        JSONObject importSource = entryImportWrapper.getJsonObject();
        String number = getJsonBaseDataDyNumber(importSource, "aorg");
        if (number == null) {
            return;
        }
        Map<String, Object> orgInfoMap = orgMap.get(number);
        if (orgInfoMap == null || !"1".equals(orgInfoMap.get("enable"))) {
            entryImportWrapper.setCompleteValidResult("orgNumber2Id", getErrorMsg());
            return;
        }
        Long orgId = (Long) orgInfoMap.get("id");
        importSource.put("aorg", JsonObjectUtil.genJSONObject.apply(orgId));
        importSource.put("aorg_no", number);
        importSource.put("aorg_name", orgInfoMap.get("name"));
        orgIds.add(orgId);
    }

    private String getErrorMsg() {
        return ResManager.loadKDString("调入部门编码无匹配的基础资料", "OrgImportHandler_0", "hr-hdm-business", new Object[0]);
    }

    public List<Long> getOrgIds() {
        return orgIds;
    }
}
