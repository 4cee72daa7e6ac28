/*
 * Implements transfer-bill validators as predicates over DataDiv batches; each writes failures to
 * the entries' validator contexts and returns true. The effect-date checks share checkEffectDate,
 * which flags a referenced base-data record whose firstbsed falls after the bill's realitydate;
 * the postpattern value decides which position field is checked. Other checks look for in-process
 * part-time and secondment bills, pending personnel-change records and disabled incoming base
 * data. Composite predicates chain single checks with and, and because every component returns
 * true, each one runs in the listed order.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;

/**
 * 调动单校验器实现：各校验把不通过的信息记录在单据的校验上下文中，断言本身恒为true
 */
public class TransferValidatorServiceImpl implements ITransferValidatorService {

    private static final String HDM = "hr-hdm-business";

    /**
     * 流程中的审批状态：已提交、审批中
     */
    private static final List<String> IN_PROCESS = Arrays.asList("B", "D");

    /**
     * 需启用的调入方基础资料
     */
    private static final List<String> BASE_DATA_FIELDS = Arrays.asList("arealitycompany", "arealityorg", "arealityposition",
            "arealitystposition", "arealityjob", "arealitybaselocation", "amanagescope", "laborreltype");

    /**
     * 任岗模式对应的调入岗位字段：0标准岗位，1岗位，2职位
     */
    private static final String[] POSTPATTERN_FIELDS = {"arealitystposition", "arealityposition", "arealityjob"};

    /**
     * 按任岗模式，调入标准岗位/岗位/职位的生效日期不晚于实际生效日期
     */
    @Override
    public Predicate<List<DataDiv>> validatePostpatternEffctDate(String boId, String operateKey) {
        return dataDivs -> {
            dataDivs.forEach(dataDiv -> {
                String postPattern = dataDiv.getDynamicObject().getString("postpattern");
                // Only these three codes reach Integer.parseInt, so it never sees another value.
                // For example, "1" checks arealityposition, while null or any other value skips
                // the entry.
                if ("0".equals(postPattern) || "1".equals(postPattern) || "2".equals(postPattern)) {
                    checkEffectDate(dataDiv, POSTPATTERN_FIELDS[Integer.parseInt(postPattern)], "validatePostpatternEffctDate");
                }
            });
            return true;
        };
    }

    /**
     * 员工不得有流程中的兼职申请或外派申请
     */
    @Override
    public Predicate<List<DataDiv>> validatePartTimeAndDisPatchProfile(List<Object> employeeIds) {
        return dataDivs -> {
            // Both filters are shared by the two entity queries below.
            QFilter[] filters = {new QFilter("bemployee", "in", employeeIds), new QFilter("billstatus", "in", IN_PROCESS)};
            // Queries the part-time application and secondment entities in turn and flattens the
            // employee ids of all matching bills into one list, which may hold repeats.
            List<Object> busyEmployees = Arrays.asList("hdm_parttimeapplybill", "hdm_secondmentapplybase").stream()
                    .flatMap(entity -> Arrays.stream(new HRBaseServiceHelper(entity).query("bemployee", filters)))
                    .map(bill -> bill.getLong("bemployee.id")).collect(Collectors.toList());
            // Both sides are boxed Long values, so contains compares them by value.
            dataDivs.stream().filter(dataDiv -> busyEmployees.contains(dataDiv.getDynamicObject().getLong("bemployee.id")))
                    .forEach(dataDiv -> dataDiv.getValidatorContext().setResult("validatePartTimeAndDisPatch", MessageFormat.format(
                            ResManager.loadKDString("{0}存在流程中的兼职或外派申请。", "TransferValidatorServiceImpl_0", HDM, new Object[0]),
                            dataDiv.getDynamicObject().getString("person.name"))));
            return true;
        };
    }

    /**
     * 员工不得有未完成的人事异动记录
     */
    @Override
    public Predicate<List<DataDiv>> getChgRecord(Supplier<List<Long>> listSupplier) {
        return dataDivs -> {
            // The supplier is evaluated only when the predicate is tested, so the caller can build
            // the id list lazily.
            Map<String, Object> result = PersonExternalService.getInstance().getChgRecord("employee", listSupplier.get(), null, 0L);
            Map<Long, List<Map<String, Object>>> records = (Map<Long, List<Map<String, Object>>>) result.get("data");
            // A missing data map flags nobody; a present id flags the entry whatever its records
            // contain.
            dataDivs.stream().filter(dataDiv -> records != null && records.containsKey(dataDiv.getDynamicObject().getLong("bemployee.id")))
                    .forEach(dataDiv -> dataDiv.getValidatorContext().setResult("getChgRecord", MessageFormat.format(
                            ResManager.loadKDString("{0}存在未完成的人事异动。", "TransferValidatorServiceImpl_1", HDM, new Object[0]),
                            dataDiv.getDynamicObject().getString("person.name"))));
            return true;
        };
    }

    @Override
    public Predicate<List<DataDiv>> validateExteranlProfileAndChgRecord(List<Object> employeeIds) {
        // Runs the part-time/secondment check and then the change-record check on the same ids;
        // each Object id is converted to long through Number, so an id that is not a Number fails
        // with ClassCastException.
        return validatePartTimeAndDisPatchProfile(employeeIds).and(getChgRecord(() -> employeeIds.stream()
                .map(id -> ((Number) id).longValue()).collect(Collectors.toList())));
    }

    @Override
    public Predicate<List<DataDiv>> validateBusinessFieldEffectDate(String boId, String operateKey, String posLimit, String companyLimit) {
        // Runs the postpattern, organization, company and evaluation-job date checks in that
        // order; a failure in one never stops the next, so one entry can collect results under
        // several keys.
        return validatePostpatternEffctDate(boId, operateKey).and(validateOrgEffectDate(boId, operateKey, posLimit, companyLimit))
                .and(validateCompanyEffectDate(boId, operateKey, posLimit, companyLimit))
                .and(validateEvaluationJobEffectDate(boId, operateKey));
    }

    @Override
    public Predicate<List<DataDiv>> validateCompanyEffectDate(String boId, String operateKey, String posLimit, String companyLimit) {
        // Checks arealitycompany for every entry, under the result key validateCompanyEffectDate.
        return dataDivs -> {
            dataDivs.forEach(dataDiv -> checkEffectDate(dataDiv, "arealitycompany", "validateCompanyEffectDate"));
            return true;
        };
    }

    @Override
    public Predicate<List<DataDiv>> validateOrgEffectDate(String boId, String operateKey, String posLimit, String companyLimit) {
        return dataDivs -> {
            dataDivs.forEach(dataDiv -> checkEffectDate(dataDiv, "arealityorg", "validateOrgEffectDate"));
            return true;
        };
    }

    @Override
    public Predicate<List<DataDiv>> validateEvaluationJobEffectDate(String boId, String operateKey) {
        return dataDivs -> {
            dataDivs.forEach(dataDiv -> checkEffectDate(dataDiv, "aevaluationjob", "validateEvaluationJobEffectDate"));
            return true;
        };
    }

    /**
     * 调入方基础资料不得已禁用
     *
     * @param baseDataKey 操作名称，用于提示
     */
    @Override
    public Predicate<List<DataDiv>> validateBaseDataEnable(String baseDataKey) {
        return dataDivs -> {
            // Every entry is checked against all eight fields, so an entry with several disabled
            // records gets setResult once per record under the same key.
            dataDivs.forEach(dataDiv -> BASE_DATA_FIELDS.forEach(field -> {
                DynamicObject baseData = dataDiv.getDynamicObject().getDynamicObject(field);
                // A record with no enable value, or with enable true, passes; only an explicit
                // false is flagged.
                if (baseData != null && baseData.get("enable") != null && !baseData.getBoolean("enable")) {
                    dataDiv.getValidatorContext().setResult("validateBaseDataEnable", MessageFormat.format(
                            ResManager.loadKDString("{0}失败，{1}已禁用。", "TransferValidatorServiceImpl_2", HDM, new Object[0]),
                            baseDataKey, baseData.getString("name")));
                }
            }));
            return true;
        };
    }

    /**
     * 基础资料的生效日期（firstbsed）晚于单据实际生效日期时记录信息
     */
    private void checkEffectDate(DataDiv dataDiv, String field, String resultKey) {
        DynamicObject transferBill = dataDiv.getDynamicObject();
        DynamicObject baseData = transferBill.getDynamicObject(field);
        // A missing reference or a missing firstbsed means no comparison is made.
        Date effectDate = baseData == null ? null : baseData.getDate("firstbsed");
        Date realityDate = transferBill.getDate("realitydate");
        // Only a strictly later date is flagged: a firstbsed equal to realitydate passes, while
        // one a day later is reported.
        if (effectDate != null && realityDate != null && effectDate.after(realityDate)) {
            dataDiv.getValidatorContext().setResult(resultKey, MessageFormat.format(
                    ResManager.loadKDString("{0}的生效日期晚于调动生效日期。", "TransferValidatorServiceImpl_3", HDM, new Object[0]),
                    baseData.getString("name")));
        }
    }
}
