/*
 * Supplies the submit-time checks for transfer bills as predicates over a batch of DataDiv
 * entries, each of which wraps a bill and its validator context. Every predicate records failures
 * per entry through setResult and then returns true, so predicates chained with and all run, and
 * the verdict is read from the contexts rather than from the boolean. Two checks hand off entirely
 * to the unsubmit and general validator services. The others compare the batch's
 * department-employment ids with each other, with bills already in process, or with pending
 * personnel-change records, or they check the staffing-quota service's answer for the incoming
 * side.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.entity.TransferStaffVO;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferSubmitValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferUnSubmitValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hdm.common.transfer.enums.TransferStaffEnum;

/**
 * 调动提交校验实现：各校验把不通过的信息记录在单据的校验上下文中，断言本身恒为true
 */
public class TransferSubmitValidatorServiceImpl implements ITransferSubmitValidatorService {

    /**
     * Resource module name passed to ResManager.loadKDString for every message in this class.
     */
    private static final String HDM = "hr-hdm-business";

    /**
     * 数据规则校验，同撤销提交的数据规则校验
     */
    @Override
    public Predicate<List<DataDiv>> checkSubmitDataRule(String permItemId, String appid, String pageId, String operateId) {
        // Submit reuses the unsubmit data-rule predicate as it is, so any change there affects
        // both operations.
        return ITransferUnSubmitValidatorService.getInstance().checkUnSubmitDataRule(permItemId, appid, pageId, operateId);
    }

    /**
     * 同一部门任职在本次操作中只可调动一次
     */
    @Override
    public Predicate<List<DataDiv>> checkRepeat() {
        return dataDivs -> {
            // Counts entries per bdepemp.id across the whole batch; for example, ids [5, 5, 7]
            // give {5=2, 7=1}.
            Map<Long, Long> counts = dataDivs.stream().collect(Collectors.groupingBy(
                    dataDiv -> dataDiv.getDynamicObject().getLong("bdepemp.id"), Collectors.counting()));
            // Every entry whose id count is above one is flagged, including the first occurrence,
            // so with [5, 5, 7] both entries for 5 get the message and 7 passes.
            dataDivs.stream().filter(dataDiv -> counts.get(dataDiv.getDynamicObject().getLong("bdepemp.id")) > 1)
                    .forEach(dataDiv -> dataDiv.getValidatorContext().setResult("bdepemp", MessageFormat.format(
                            ResManager.loadKDString("{0}在本次调动中重复。", "TransferSubmitValidatorServiceImpl_0", HDM, new Object[0]),
                            dataDiv.getDynamicObject().getString("person.name"))));
            return true;
        };
    }

    /**
     * 同一部门任职不可有其他流程中的调动单
     */
    @Override
    public Predicate<List<DataDiv>> checkRepeatInDb(List<DynamicObject> transferBills) {
        return dataDivs -> {
            // Maps each in-process bill's bdepemp to the number shown to the user: mid.billno when
            // it is present, otherwise the bill's own billno. When two bills share a bdepemp, the
            // merge function keeps the first one seen, so toMap does not throw on the duplicate
            // key.
            Map<Long, String> inProcess = ITransferBillService.getInstance().getSubmitTransferBillById(transferBills).stream()
                    .collect(Collectors.toMap(bill -> bill.getLong("bdepemp"), bill -> HRStringUtils.isEmpty(bill.getString("mid.billno"))
                            ? bill.getString("billno") : bill.getString("mid.billno"), (first, second) -> first));
            // Matches the entry's bdepemp.id against the map keys, which come from the bdepemp
            // field of the bills found in process.
            dataDivs.stream().filter(dataDiv -> inProcess.containsKey(dataDiv.getDynamicObject().getLong("bdepemp.id")))
                    .forEach(dataDiv -> dataDiv.getValidatorContext().setResult("bdepemp", MessageFormat.format(
                            ResManager.loadKDString("{0}已处于调动流程{1}中。", "TransferSubmitValidatorServiceImpl_1", HDM, new Object[0]),
                            dataDiv.getDynamicObject().getString("person.name"),
                            inProcess.get(dataDiv.getDynamicObject().getLong("bdepemp.id")))));
            return true;
        };
    }

    /**
     * 部门任职不可有未完成的人事变动
     */
    @Override
    public Predicate<List<DataDiv>> batchCheckRepeatInPerChg() {
        return dataDivs -> {
            // Ids are collected in batch order, duplicates included, and sent in a single query.
            List<Long> depempIds = dataDivs.stream().map(dataDiv -> dataDiv.getDynamicObject().getLong("bdepemp.id")).collect(Collectors.toList());
            // The data entry of the service result is cast to id -> list of change records; the
            // cast is unchecked.
            Map<Long, List<Map<String, Object>>> records = (Map<Long, List<Map<String, Object>>>) PersonExternalService.getInstance()
                    .getChgRecord("depemp", depempIds, null, 0L).get("data");
            // A null data map flags no entry; when an id is present, the message quotes the billno
            // of its first record.
            dataDivs.stream().filter(dataDiv -> records != null && records.containsKey(dataDiv.getDynamicObject().getLong("bdepemp.id")))
                    .forEach(dataDiv -> dataDiv.getValidatorContext().setResult("getChgRecord", MessageFormat.format(
                            ResManager.loadKDString("{0}的任职已在人事变动{1}中。", "TransferSubmitValidatorServiceImpl_2", HDM, new Object[0]),
                            dataDiv.getDynamicObject().getString("person.name"),
                            records.get(dataDiv.getDynamicObject().getLong("bdepemp.id")).get(0).get("billno"))));
            return true;
        };
    }

    /**
     * 调入方编制是否充足
     */
    @Override
    public Predicate<List<DataDiv>> getStaffInfo() {
        return dataDivs -> {
            // The whole batch goes to the staffing service in one call, queried for the NEW side.
            List<DynamicObject> transferBills = dataDivs.stream().map(DataDiv::getDynamicObject).collect(Collectors.toList());
            StaffResponse<StaffQueryOutParamMap> response = TransferStaffService.getInstance()
                    .getStaffUseInfoDetail(TransferStaffEnum.NEW.name(), transferBills);
            dataDivs.forEach(dataDiv -> {
                // Each entry is matched to the response by the key TransferStaffVO builds from its
                // bill; a null response and a missing key both lead to the interface-error message
                // rather than a pass.
                StaffQueryOutParam staff = response == null ? null : response.getData().get(TransferStaffVO.getQueryStaffKey(dataDiv.getDynamicObject()));
                if (staff == null) {
                    dataDiv.getValidatorContext().setResult("queryStaff", ResManager.loadKDString("调用编制查询接口异常请联系管理员",
                            "TransferSaveValidatorServiceImpl_0", HDM, new Object[0]));
                } else if (!staff.isAllow()) {
                    // When the quota is not allowed, the service's reason list is written in its
                    // toString form.
                    dataDiv.getValidatorContext().setResult("queryStaff", staff.getReasonList().toString());
                }
            });
            return true;
        };
    }

    /**
     * 任岗模式与生效日期校验
     */
    @Override
    public Predicate<List<DataDiv>> validateSubmitPostpatternEffctDate(String condition, String menuFlag, String orgValidateConfig,
            String companyValidateConfig) {
        // Arguments are passed on by position: condition and menuFlag become the validator's boId
        // and operateKey, and the two configs become posLimit and companyLimit.
        return ITransferValidatorService.getInstance().validateBusinessFieldEffectDate(condition, menuFlag, orgValidateConfig, companyValidateConfig);
    }
}
