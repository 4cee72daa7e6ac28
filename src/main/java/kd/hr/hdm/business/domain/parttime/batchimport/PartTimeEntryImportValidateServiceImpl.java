/*
 * Checks imported part-time entry rows in two passes and records failures on each row's wrapper
 * rather than through the predicate result, so every predicate here returns true. Before data is
 * built, each row is checked for required fields and for a position type that picks which of
 * standard position, position or job must also be filled. After data is built, only rows that are
 * still error-free go on. Each of those rows is checked for a resolved job, and they are then sent
 * in one batch to a personnel-change service. Every row of a person who is already in another
 * change flow is then marked.
 */
package kd.hr.hdm.business.domain.parttime.batchimport;

import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hdm.business.common.batch.EntryImportValidator;
import kd.hr.hdm.business.common.batch.EntryImportWrapper;
import kd.hr.hdm.business.common.batch.JsonObjectUtil;
import kd.hr.hdm.business.domain.parttime.external.IParttimePersonalChangeService;
import kd.hr.hdm.common.parttime.enums.PosTypeEnum;

/**
 * 兼职分录导入校验：数据构建前校验必填项及任岗模式，构建后校验兼职职位及人员变动交叉
 */
public class PartTimeEntryImportValidateServiceImpl implements PartTimeEntryImportValidateService {

    private static final Log LOGGER = LogFactory.getLog(PartTimeEntryImportValidateServiceImpl.class);

    @Override
    public Predicate<List<EntryImportWrapper>> beforeDataInitValidate() {
        // Runs the common check on every row in the list; a failing row is marked on its wrapper
        // and does not stop the loop.
        return entryImportWrappers -> {
            entryImportWrappers.forEach(temp -> doCommonValiddate().test(temp));
            return true;
        };
    }

    @Override
    public Predicate<List<EntryImportWrapper>> afterDataInitValidate() {
        // The passed list is fixed before the job check runs, so the cross check gets the same
        // rows even if the job check marks one of them.
        return entryImportWrappers -> {
            // 只校验构建后仍无错误的行
            List<EntryImportWrapper> passed = entryImportWrappers.stream()
                    .filter(temp -> temp.getValidateContext().getValidateResult().isEmpty()).collect(Collectors.toList());
            passed.forEach(temp -> doBusinessValiddate().test(temp));
            validateCross().test(passed);
            return true;
        };
    }

    /**
     * 必填项：工号、变动操作、生效日期、兼职部门、任岗模式，及任岗模式对应的标准岗位、岗位或职位
     */
    @Override
    public Predicate<EntryImportWrapper> doCommonValiddate() {
        return temp -> {
            // Builds the chain of not-empty checks without running it; the position-type branch
            // below may append one more check, and the whole chain only runs at the final test
            // call.
            Predicate<EntryImportWrapper> validate = EntryImportValidator.NOT_EMPTY
                    .testOnNotEmpty("personnumber", ResManager.loadKDString("工号必填项未进行填写", "PartTimeEntryImportValidateServiceImpl_0", "hr-hdm-business", new Object[0]))
                    .and(EntryImportValidator.NOT_EMPTY.testOnNotEmpty("affaction",
                            ResManager.loadKDString("变动操作必填项未进行填写", "PartTimeEntryImportValidateServiceImpl_1", "hr-hdm-business", new Object[0])))
                    .and(EntryImportValidator.NOT_EMPTY.testOnNotEmpty("effectdate",
                            ResManager.loadKDString("兼职生效日期必填项未进行填写", "PartTimeEntryImportValidateServiceImpl_2", "hr-hdm-business", new Object[0])))
                    .and(EntryImportValidator.NOT_EMPTY.testOnNotEmpty("aadminorg",
                            ResManager.loadKDString("兼职部门必填项未进行填写", "PartTimeEntryImportValidateServiceImpl_3", "hr-hdm-business", new Object[0])))
                    .and(EntryImportValidator.NOT_EMPTY.testOnNotEmpty("apositiontype",
                            ResManager.loadKDString("兼职任岗模式必填项未进行填写", "PartTimeEntryImportValidateServiceImpl_4", "hr-hdm-business", new Object[0])));
            // A blank type is already reported by the chain above, so a null positionType skips
            // the enum error and adds no extra required field.
            String positionType = temp.getJsonObject().getString("apositiontype");
            PosTypeEnum posType = PosTypeEnum.getByName(positionType);
            // A non-null name that getByName cannot match, such as a misspelt mode, gets a direct
            // error and no extra required field is added.
            if (positionType != null && posType == null) {
                temp.setCompleteValidResult("apositiontype",
                        ResManager.loadKDString("兼职任岗模式只能为标准岗位、岗位或职位", "PartTimeEntryImportValidateServiceImpl_5", "hr-hdm-business", new Object[0]));
            } else if (posType == PosTypeEnum.STD_POS) {
                validate = validate.and(EntryImportValidator.NOT_EMPTY.testOnNotEmpty("astdposition",
                        ResManager.loadKDString("兼职任岗模式为标准岗位，标准岗位必须填写", "PartTimeEntryImportValidateServiceImpl_6", "hr-hdm-business", new Object[0])));
            } else if (posType == PosTypeEnum.POS) {
                validate = validate.and(EntryImportValidator.NOT_EMPTY.testOnNotEmpty("aposition",
                        ResManager.loadKDString("兼职任岗模式为岗位，岗位必须填写", "PartTimeEntryImportValidateServiceImpl_7", "hr-hdm-business", new Object[0])));
            } else if (posType == PosTypeEnum.JOB) {
                validate = validate.and(EntryImportValidator.NOT_EMPTY.testOnNotEmpty("bjob",
                        ResManager.loadKDString("兼职任岗模式为职位，兼职职位必须填写", "PartTimeEntryImportValidateServiceImpl_8", "hr-hdm-business", new Object[0])));
            }
            // Runs the built chain once; its boolean is ignored because each check writes its own
            // message to the wrapper.
            validate.test(temp);
            return true;
        };
    }

    /**
     * 兼职职位：标准岗位、岗位须带出职位
     */
    @Override
    public Predicate<EntryImportWrapper> doBusinessValiddate() {
        // The job must be resolved by this point; a missing bjob or an id of 0 both fail and
        // record the message under bjob.
        return EntryImportValidator.CUSTOMIZE.testOnCustomized("bjob",
                ResManager.loadKDString("兼职岗位没有对应的职位", "PartTimeEntryImportValidateServiceImpl_9", "hr-hdm-business", new Object[0]),
                temp -> {
                    Long jobId = JsonObjectUtil.jsonObject2Long.apply(temp.getJsonObject(), "bjob");
                    return jobId != null && jobId != 0L;
                });
    }

    /**
     * 人员变动交叉校验：人员已处于其他变动流程中时不可发起兼职
     */
    private Predicate<List<EntryImportWrapper>> validateCross() {
        return entryImportWrappers -> {
            // Groups rows by depEmp id, because the batch result is keyed by depEmp and several
            // rows may share one; capacity is twice the row count.
            Map<Long, List<EntryImportWrapper>> depEmpRows = new HashMap<>(entryImportWrappers.size() << 1);
            List<Map<String, Object>> params = new ArrayList<>();
            for (EntryImportWrapper temp : entryImportWrappers) {
                JSONObject jsonObject = temp.getJsonObject();
                Long depEmpId = JsonObjectUtil.jsonObject2Long.apply(jsonObject, "bdepemp");
                Date effectDate = jsonObject.getDate("effectdate");
                // Rows without a depEmp id or an effect date are not sent, so they can never be
                // marked by this check.
                if (depEmpId == null || depEmpId == 0L || effectDate == null) {
                    continue;
                }
                Map<String, Object> param = new HashMap<>(8);
                param.put("billNo", jsonObject.getString("billno"));
                param.put("actionId", JsonObjectUtil.jsonObject2Long.apply(jsonObject, "affaction"));
                // The effect date is sent as epoch milliseconds, and the result's effectTime is
                // read back the same way when the message is built.
                param.put("effectTime", effectDate.getTime());
                param.put("personId", JsonObjectUtil.jsonObject2Long.apply(jsonObject, "person"));
                param.put("employeeId", JsonObjectUtil.jsonObject2Long.apply(jsonObject, "bemployee"));
                param.put("depEmpId", depEmpId);
                params.add(param);
                depEmpRows.computeIfAbsent(depEmpId, key -> new ArrayList<>()).add(temp);
            }
            // Returning here avoids a remote call when no row qualified.
            if (params.isEmpty()) {
                return true;
            }
            Map<String, Object> result = IParttimePersonalChangeService.getInstance().invokerBatchCrossValidate(params);
            // If the service reports failure, the response is only logged and no row is marked, so
            // the import is not blocked by a failed call.
            if (!Boolean.TRUE.equals(result.get("success"))) {
                LOGGER.error("PartTimeEntryImportValidateServiceImpl validateCross error: {}", result);
                return true;
            }
            ((Map<Long, List<Map<String, Object>>>) result.get("data")).forEach((depEmpId, crosses) -> crosses.stream()
                    .filter(cross -> !"0".equals(cross.get("crossValidRes"))).findFirst().ifPresent(cross -> {
                        // Message arguments in order are the row's ename, the conflicting action
                        // name, its effect date as yyyy-MM-dd, and its bill number.
                        depEmpRows.get(depEmpId).forEach(temp -> temp.setCompleteValidResult("validateCross", MessageFormat.format(
                                ResManager.loadKDString("{0}已处于{1}流程中，{1}日期为{2}，{1}单据编号为{3}，无法发起兼职。", "PartTimeEntryImportValidateServiceImpl_10", "hr-hdm-business", new Object[0]),
                                temp.getJsonObject().getString("ename"), cross.get("actionName"),
                                HRDateTimeUtils.format(new Date((Long) cross.get("effectTime")), "yyyy-MM-dd"), cross.get("billNo"))));
                    }));
            return true;
        };
    }
}
