/*
 * Provides the part-time entry import steps that EntryImportDataBuilder expects. Each step is a
 * function that edits every wrapper's JSON object in the same list and returns that list. Rows
 * that cannot be completed get a message through setCompleteValidResult and are otherwise left as
 * they were. baseDataNumber2Id must run before getBelongCompany and getOrgChargers, because it
 * creates numberToIdBO, whose org handler supplies the org ids they query. Several inherited steps
 * return their input unchanged, and the file mapping is empty.
 */
package kd.hr.hdm.business.domain.parttime.batchimport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.common.batch.EntryImportDataBuilder;
import kd.hr.hdm.business.common.batch.EntryImportWrapper;
import kd.hr.hdm.business.common.batch.JsonObjectUtil;
import kd.hr.hdm.business.domain.parttime.batchimport.handler.PartTimeOrgImportHandler;
import kd.hr.hdm.business.domain.parttime.external.IParttimeAdminOrgExternalService;
import kd.hr.hdm.business.domain.parttime.service.IParttimeBillService;
import kd.hr.hdm.business.domain.service.hspm.IHSPMService;
import kd.hr.hdm.business.domain.transfer.service.external.AdminOrgExternalService;

/**
 * 兼职分录导入数据构建：编码转id后补全人员、公司、部门负责人、岗位的职位、单据编号及变动操作
 */
public class PartTimeEntryImportDataBuilder extends EntryImportDataBuilder {

    private static final Log LOGGER = LogFactory.getLog(PartTimeEntryImportDataBuilder.class);

    /**
     * 兼职人员变动的新变动操作配置页面
     */
    private static final String HPFS_PAGE = "hdm_parttime_hpfs_new";

    /**
     * Created anew by each run of baseDataNumber2Id; until then it is null, and getOrgIds throws
     * NullPointerException.
     */
    private PartTimeEntryImportNumberToIdBO numberToIdBO;

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> baseDataNumber2Id() {
        return importSource -> {
            // A fresh object per import, so the org ids its handler gathers belong to this import
            // only.
            numberToIdBO = new PartTimeEntryImportNumberToIdBO();
            return numberToIdBO.number2Id().apply(importSource);
        };
    }

    /**
     * 按工号取人员的主任职档案
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> getPeopleRecordByNumber() {
        return importSource -> {
            // Every row's personnumber goes into one query, duplicates and nulls included.
            List<String> personNumbers = importSource.stream().map(temp -> temp.getJsonObject().getString("personnumber")).collect(Collectors.toList());
            Map<String, DynamicObject> files = new HashMap<>(personNumbers.size());
            for (DynamicObject file : IHSPMService.getInstance().listPrimaryErManFilesByEmpNumber(personNumbers)) {
                // Keyed by the person number on the file; with two files for one number, the later
                // one wins.
                files.put(file.getString("person.number"), file);
            }
            importSource.forEach(temp -> {
                JSONObject source = temp.getJsonObject();
                DynamicObject file = files.get(source.getString("personnumber"));
                // Rows with no primary file get a message under this step's key and receive no
                // person fields.
                if (file == null) {
                    temp.setCompleteValidResult("getPeopleRecordByNumber",
                            ResManager.loadKDString("无匹配的人员，该人员可能已离职/输入的工号有误", "PartTimeEntryImportDataBuilder_0", "hr-hdm-business", new Object[0]));
                    return;
                }
                // partperson takes the file's own id; person, bemployee and bdepemp take its
                // person, employee and depemp ids, each wrapped by genJSONObject; ename takes the
                // person's name as text.
                source.put("partperson", genJSONObject(file.getLong("id")));
                source.put("person", genJSONObject(file.getLong("person")));
                source.put("bemployee", genJSONObject(file.getLong("employee")));
                source.put("bdepemp", genJSONObject(file.getLong("depemp")));
                source.put("ename", file.getString("person.name"));
            });
            return importSource;
        };
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setDefaultFieldValue() {
        // Set on every row, whatever earlier steps found, replacing any imported value.
        return importSource -> {
            // 兼职状态：兼职流程中
            importSource.forEach(temp -> temp.getJsonObject().put("parttimestatus", "0"));
            return importSource;
        };
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setAffaction() {
        return importSource -> {
            // Change operations are resolved against the HPFS_PAGE config page, with the message
            // to record for a row whose operation has no match.
            setAffactionId(importSource, HPFS_PAGE,
                    ResManager.loadKDString("变动操作无匹配的基础资料", "PartTimeEntryImportDataBuilder_1", "hr-hdm-business", new Object[0]));
            return importSource;
        };
    }

    /**
     * 兼职部门所属公司
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> getBelongCompany() {
        return importSource -> {
            // One query for all the org ids the org handler gathered; the result is keyed by id as
            // text.
            Map<String, Map<String, Object>> orgInfos = AdminOrgExternalService.getInstance().invokeAdminOrgInfoQuery(getOrgIds());
            importSource.forEach(temp -> {
                // The row's aadminorg id is looked up as text. A missing id becomes "null" and
                // finds nothing, so the row gets the no-company message.
                Map<String, Object> orgInfo = orgInfos.get(String.valueOf(JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(), "aadminorg")));
                if (orgInfo == null) {
                    temp.setCompleteValidResult("getBelongCompany",
                            ResManager.loadKDString("兼职部门没有匹配对应的公司", "PartTimeEntryImportDataBuilder_2", "hr-hdm-business", new Object[0]));
                    return;
                }
                // belongcompany must be a Long; a value of another type throws ClassCastException.
                temp.getJsonObject().put("acompany", genJSONObject((Long) orgInfo.get("belongcompany")));
            });
            return importSource;
        };
    }

    /**
     * 兼职部门负责人
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> getOrgChargers() {
        return importSource -> {
            Map<Long, List<Long>> orgChargers = new HashMap<>();
            // Each distinct org is queried on its own, so the returned list holds that org's
            // chargers alone.
            getOrgIds().stream().distinct().forEach(orgId ->
                    orgChargers.put(orgId, IParttimeBillService.getInstance().getOrgChargers(Collections.singletonList(orgId))));
            importSource.forEach(temp -> {
                List<Long> chargers = orgChargers.get(JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(), "aadminorg"));
                // A row whose org has no chargers gets no aorgleader and no message.
                if (chargers == null || chargers.isEmpty()) {
                    return;
                }
                JSONArray orgLeaders = new JSONArray();
                // One wrapped object per charger, in the order returned.
                chargers.forEach(charger -> orgLeaders.add(genJSONObject(charger)));
                temp.getJsonObject().put("aorgleader", orgLeaders);
            });
            return importSource;
        };
    }

    /**
     * 岗位模式：兼职职位取岗位的职位
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setPositionJob() {
        return importSource -> {
            List<Long> positionIds = ids(importSource, "aposition");
            // Queries only when some row has a position id; versions are looked up as of the
            // current time.
            if (!positionIds.isEmpty()) {
                Map<String, Object> result = IParttimeAdminOrgExternalService.getInstance().invokeQueryPositionHis(positionIds, new Date());
                // The position versions sit under data.hisdata in the result.
                setJob(importSource, "aposition", ((Map<String, List<Map<String, Object>>>) result.get("data")).get("hisdata"));
            }
            return importSource;
        };
    }

    /**
     * 标准岗位模式：兼职职位取标准岗位的职位
     */
    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setStpositionJob() {
        return importSource -> {
            List<Long> stdPositionIds = ids(importSource, "astdposition");
            if (!stdPositionIds.isEmpty()) {
                // Standard position versions are the data list itself, also looked up as of the
                // current time.
                Map<String, Object> result = IParttimeAdminOrgExternalService.getInstance().invokeQueryStdPosition(stdPositionIds, new Date());
                setJob(importSource, "astdposition", (List<Map<String, Object>>) result.get("data"));
            }
            return importSource;
        };
    }

    @Override
    public Predicate<List<EntryImportWrapper>> validateStdPosition() {
        // Accepts every list, so this step rejects no row.
        return entryImportWrappers -> true;
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setBJobInfo() {
        // 兼职职位已由任岗模式确定
        return importSource -> importSource;
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setRealityDate() {
        // 兼职生效日期即导入的生效日期
        return importSource -> importSource;
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> genBillNo() {
        return importSource -> {
            // One empty bill serves as the model for the code rule.
            DynamicObject bill = new HRBaseServiceHelper("hdm_parttimeapplybill").generateEmptyDynamicObject();
            // getNumbers is called once per row and its first number is taken, so each row makes
            // its own request.
            importSource.forEach(temp -> temp.getJsonObject().put("billno",
                    CodeRuleServiceHelper.getNumbers("hdm_parttimeapplybill", Collections.singletonList(bill)).get(0)));
            return importSource;
        };
    }

    @Override
    public Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setAppremoveInfo() {
        // 兼职无组织任免
        return importSource -> importSource;
    }

    @Override
    public Map<String, String> getErmanfileMappingMap() {
        // An immutable empty map, so no file fields are mapped for part-time.
        return Collections.emptyMap();
    }

    private List<Long> getOrgIds() {
        // Reads the org ids gathered by the handler registered as PartTimeOrgImportHandler.
        // getOrgChargers removes repeats with distinct, while getBelongCompany passes the list as
        // is.
        return ((PartTimeOrgImportHandler) numberToIdBO.getExecuteHandler().get("PartTimeOrgImportHandler")).getOrgIds();
    }

    /**
     * 已转为id的基础资料字段的id
     */
    private List<Long> ids(List<EntryImportWrapper> importSource, String field) {
        // Drops null, 0 and repeats, so rows with 5, 0, 5 and no value give [5].
        return importSource.stream().map(temp -> JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(), field))
                .filter(id -> id != null && id != 0L).distinct().collect(Collectors.toList());
    }

    /**
     * 按岗位（标准岗位）的版本写入兼职职位
     */
    private void setJob(List<EntryImportWrapper> importSource, String field, List<Map<String, Object>> versions) {
        Map<Long, Long> jobs = new HashMap<>();
        if (versions != null) {
            // Each version's boid maps to its job; a later version with the same boid overwrites
            // an earlier one.
            versions.forEach(version -> jobs.put((Long) version.get("boid"), (Long) version.get("job")));
        }
        for (EntryImportWrapper temp : importSource) {
            Long id = JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(), field);
            // Each row with a nonzero id gets bjob, wrapped from null when no version carried that
            // id.
            if (id != null && id != 0L) {
                temp.getJsonObject().put("bjob", genJSONObject(jobs.get(id)));
            }
        }
        LOGGER.info("PartTimeEntryImportDataBuilder setJob {} jobs {}", field, jobs);
    }
}
