/*
 * Resolves the standard-position numbers in batch-imported part-time rows to position ids, in
 * three passes over shared handler state. cacheNumnbers gathers each row's number into
 * stpositionList. The function from listAllIdByNumber then queries all gathered numbers at once
 * and stores the enabled results by number in astpositionMap. number2Id finally rewrites each
 * standard-position row from that map and records the ids it found in stpositionIds. The passes
 * must run in that order, since each reads what the previous one filled, and failures in the last
 * two passes become a row validation message rather than an exception.
 */
package kd.hr.hdm.business.domain.parttime.batchimport.handler;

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
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.common.batch.AbstractImportHandler;
import kd.hr.hdm.business.common.batch.EntryImportWrapper;
import kd.hr.hdm.business.common.batch.JsonObjectUtil;
import kd.hr.hdm.business.domain.parttime.batchimport.PartTimeEntryImportNumberToIdBO;
import kd.hr.hdm.business.domain.transfer.service.external.AdminOrgExternalService;

/**
 * @Description: 标准岗位
 */
public class PartTimeStpositionImportHandler extends AbstractImportHandler {

    private static final Log LOGGER = LogFactory.getLog(PartTimeStpositionImportHandler.class);

    /**
     * Ids resolved by number2Id, one entry per resolved row, so the same id can appear more than
     * once when several rows share a position.
     */
    private List<Long> stpositionIds = new ArrayList<>();

    /**
     * Numbers collected from all rows; because it is a set, a number shared by many rows is sent
     * to the query only once.
     */
    Set<String> stpositionList = new HashSet<>();

    /**
     * Enabled standard positions from the batch query, keyed by number; it stays empty when no
     * numbers were collected or the query failed.
     */
    private Map<String, Map<String, Object>> astpositionMap = new HashMap<>();

    public PartTimeStpositionImportHandler(PartTimeEntryImportNumberToIdBO partTimeEntryImportNumberToIdBO) {
        super(partTimeEntryImportNumberToIdBO);
    }

    @Override
    public void cacheNumnbers(EntryImportWrapper entryImportWrapper) {
        // Rows without an astdposition object contribute nothing to the batch query.
        JSONObject baseData = entryImportWrapper.getJsonObject().getJSONObject("astdposition");
        if (baseData == null) {
            return;
        }
        String number = baseData.getString("number");
        stpositionList.add(number);
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> listAllIdByNumber() {
        return importSource -> {
            try {
                LOGGER.info("start genStpoistionNumberIdMap");
                // With no numbers collected, the remote query is skipped and astpositionMap keeps
                // its current content.
                if (stpositionList.isEmpty()) {
                    return importSource;
                }
                // One query covers all collected numbers, evaluated at the current date.
                Map<String, Object> position = AdminOrgExternalService.getInstance().queryStdPositionByNumber(new ArrayList<>(stpositionList), new Date());
                List<Map<String, Object>> data = (List<Map<String, Object>>) position.get("data");
                // Only entries whose enable value is the string "1" are kept; if two entries share
                // a number, the first one wins, so toMap never throws on duplicates.
                Map<String, Map<String, Object>> collect = data.stream().
                        filter(temp -> "1".equals(temp.get("enable")))
                        .collect(Collectors.toMap(temp -> (String) temp.get("number"), Function.identity(), (k1, k2) -> k1));
                setAstpositionMap(collect);
                LOGGER.info("end genStpoistionNumberIdMap");
            } catch (Exception exception) {
                LOGGER.error("StpositionImportHandler stPoistionNumber2Id error exception: ", exception);
                LOGGER.error("StpositionImportHandler stPoistionNumber2Id invokeParam : {}", importSource.toString());
                // On any failure, every row carrying an astdposition object is marked with the
                // no-match message, since none of them can be resolved.
                importSource.forEach(temp -> {
                    JSONObject stposition = temp.getJsonObject().getJSONObject("astdposition");
                    if (stposition != null) {
                        temp.setCompleteValidResult("stpositionNumber2Id", ResManager.loadKDString("兼职标准岗位编码无匹配的基础资料", "PartTimeStpositionImportHandler_0", "hr-hdm-business", new Object[0]));
                    }
                });
            }
            return importSource;
        };
    }

    @Override
    public void number2Id(EntryImportWrapper entryImportWrapper) {
        try {
            LOGGER.info("start stpositionNumber2Id");
            JSONObject importSource = entryImportWrapper.getJsonObject();
            String postpattern = importSource.getString("apositiontype");
            // Rows of any other position type, or of none, are left untouched.
            if (!ResManager.loadKDString("标准岗位", "EntryImportNumberToIdBO_2", "hr-hdm-business", new Object[0]).equals(postpattern)) {
                return;
            }
            // A number missing from astpositionMap gives a null info map, so the boid lookup below
            // throws and the catch block records the no-match message; an entry that is present
            // but has no boid takes the null check instead.
            String number = (String) ((JSONObject) importSource.get("astdposition")).get("number");
            Map<String, Object> astpositionInfoMap = astpositionMap.get(number);
            Long positionId = (Long) astpositionInfoMap.get("boid");
            if (positionId == null) {
                entryImportWrapper.setCompleteValidResult("stpositionNumber2Id", ResManager.loadKDString("兼职标准岗位编码无匹配的基础资料", "PartTimeStpositionImportHandler_0", "hr-hdm-business", new Object[0]));
                return;
            }
            stpositionIds.add(positionId);

            // The imported number object is replaced by one built from the resolved id, while the
            // number and the looked-up name are kept under separate keys.
            importSource.put("astdposition", JsonObjectUtil.genJSONObject.apply(positionId));
            importSource.put("astdposition_no", number);
            importSource.put("astdposition_name", astpositionInfoMap.get("name"));
            LOGGER.info("end stpositionNumber2Id stpositionId : {}", positionId);
        } catch (Exception exception) {
            LOGGER.error("error stpositionNumber2Id exception:", exception);
            entryImportWrapper.setCompleteValidResult("stpositionNumber2Id", ResManager.loadKDString("兼职标准岗位编码无匹配的基础资料", "PartTimeStpositionImportHandler_0", "hr-hdm-business", new Object[0]));
        }
    }

    public List<Long> getStpositionIds() {
        return stpositionIds;
    }

    public Set<String> getStpositionList() {
        return stpositionList;
    }

    public void setStpositionIds(List<Long> stpositionIds) {
        this.stpositionIds = stpositionIds;
    }

    public void setStpositionList(Set<String> stpositionList) {
        this.stpositionList = stpositionList;
    }

    public Map<String, Map<String, Object>> getAstpositionMap() {
        return astpositionMap;
    }

    public void setAstpositionMap(Map<String, Map<String, Object>> astpositionMap) {
        this.astpositionMap = astpositionMap;
    }
}
