/*
 * Turns validated import rows into bill-ready data by chaining step functions that subclasses
 * supply. Each step takes and returns a CopyOnWriteArrayList of wrappers. build fixes the order:
 * ids from numbers first, then person records, defaults, company, chargers, position, standard
 * position, job info, dates, bill number, affaction and appointment/removal. The helpers create
 * {"importprop":"id","id":…} reference objects and resolve each row's affaction value to an id.
 */
package kd.hr.hdm.business.common.batch;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;

public abstract class EntryImportDataBuilder {

    private static final Log LOGGER = LogFactory.getLog(EntryImportDataBuilder.class);

    /**
     * Order matters because later steps read ids and records that earlier steps wrote. The chain's
     * result is discarded and importSource is returned, so steps take effect by changing the
     * wrappers in place. A step that returns a different list feeds only the next step.
     */
    public CopyOnWriteArrayList<EntryImportWrapper> build(CopyOnWriteArrayList<EntryImportWrapper> importSource) {
        // 按所需将entryimportdata转换成分录导入单
        //==== to id
        baseDataNumber2Id()
                .andThen(getPeopleRecordByNumber())
                .andThen(setDefaultFieldValue())

                //====公司
                .andThen(getBelongCompany())

                //====基础公司岗位
                .andThen(getOrgChargers())
                .andThen(setPositionJob())
                .andThen(setStpositionJob())

                // 人员类型/用工形式数据默认处理
                .andThen(setBJobInfo())

                // 调动生效日、离岗生效日默认处理
                .andThen(setRealityDate())

                // 设置billno
                .andThen(genBillNo())
                //变动事由
                .andThen(setAffaction())
                // 组织任免
                .andThen(setAppremoveInfo())
                .apply(importSource);
        return importSource;
    }

    //--- to id
    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> baseDataNumber2Id();

    // --- 人员
    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> getPeopleRecordByNumber();

    // --- 默认值
    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setDefaultFieldValue();

    // --- 变动事由
    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setAffaction();

    //---- 公司
    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> getBelongCompany();

    //--- 上级主管
    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> getOrgChargers();

    //--- 职位
    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>>setPositionJob();


    //--- 岗位
    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setStpositionJob();
    /**
     * Not part of the build chain; build never calls it.
     */
    public abstract Predicate<List<EntryImportWrapper>> validateStdPosition();
    //---- 人员类型/用工形式数据默认处理
    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setBJobInfo();

    //--- 调动生效日、离岗生效日默认处理
    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setRealityDate();

    // --- 设置billno
    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> genBillNo();
    //---- 组织任免
    public abstract Function<CopyOnWriteArrayList<EntryImportWrapper>, CopyOnWriteArrayList<EntryImportWrapper>> setAppremoveInfo();

    public abstract Map<String, String> getErmanfileMappingMap();

    //--- 工具方法
    public JSONObject genJSONObject(Long id) {
        // Null or 0 gives null rather than an object. This differs from
        // JsonObjectUtil.genJSONObject, which returns an object without "id" for 0.
        if (id == null || 0 == id) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("importprop", "id");
        jsonObject.put("id", id);
        return jsonObject;
    }
    public JSONObject genJSONObject(Object id) {
        // The cast means a non-Long such as an Integer throws ClassCastException, while null
        // passes through and returns null.
        return genJSONObject((Long) id);
    }
    public JSONObject genJSONObject(Map<String, Object> ermanfile,String key) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("importprop", "id");
        // Unlike the Long overload, this makes no null or zero check on the value it puts.
        jsonObject.put("id", ermanfile.get(key));
        return jsonObject;
    }

    public void setAffactionId(CopyOnWriteArrayList<EntryImportWrapper> importSource, String devConfigKey, String errorMsg) {

        // An empty list returns early, which keeps the get(0) below in range.
        if (importSource.size() < 1){
            return;
        }

        // The first row alone picks the lookup key. If its affaction has "number", every row is
        // matched by number; otherwise every row is matched by name.
        String type = ((JSONObject) importSource.get(0).getJsonObject().get("affaction")).containsKey("number") ? "number" : "name";
        // Distinct values are gathered so the lookup runs once for the whole batch.
        Set<String> affactions = importSource.stream().map(entryImportWrapper -> entryImportWrapper.getJsonObject().getJSONObject("affaction").getString(type)).collect(Collectors.toSet());
        Map<String, DynamicObject> newAffactionMap = PersonnelChangeServiceHelper.getNewAffactionMap(type, affactions, devConfigKey);
        importSource.forEach(
                temp->{
                     String affactionValue = temp.getJsonObject().getJSONObject("affaction").getString(type);
                     // A matched row has affaction replaced by an id reference. An unmatched row,
                     // including one whose value is missing, gets errorMsg under
                     // "validateAffaction".
                     if (!newAffactionMap.isEmpty() && newAffactionMap.containsKey(affactionValue)){
                         temp.getJsonObject().put("affaction",JsonObjectUtil.genJSONObject.apply(newAffactionMap.get(affactionValue).getLong("id")));
                     }else {
                         temp.getValidateContext().setCompleteValidResult("validateAffaction", errorMsg);
                     }
                }
        );
    }

}
