/*
 * Implements reg-bill operations on top of the apply repository: queries and saves, termination
 * data, sync status, process and trace syncing, workflow abandonment and three validations. Two of
 * the validations write into a caller-supplied errorMap keyed by RegBillServiceEnum codes and
 * return whether an error was added. doBatchValidateBillInProcess instead marks each
 * DataValidate's own context.
 */
package kd.hr.hdm.business.reg.domain.service.impl.bill;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hdm.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hdm.business.reg.RegProcessServiceHelper;
import kd.hr.hdm.business.reg.RegTraceServiceHelper;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.reg.domain.service.workflow.IRegWorkFlowService;
import kd.hr.hdm.business.repository.RegApplyRepository;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.enums.ValidateRangeEnum;
import kd.hr.hdm.common.reg.enums.RegBillServiceEnum;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;

/**
 * 转正单服务实现类
 */
public class RegBillServiceImpl implements IRegBillService {

    @Override
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return RegApplyRepository.getRepository().query(selectProperties, filters);
    }

    @Override
    public void update(DynamicObject[] regBills) {
        RegApplyRepository.getRepository().update(regBills);
    }

    @Override
    public void update(DynamicObject regBill) {
        RegApplyRepository.getRepository().updateOne(regBill);
    }

    @Override
    public void fillTerminateInfo(DynamicObject regBill, String endDate) {
        // With no end date given, this defaults to the current moment, including the time of day.
        Date termDate = new Date();
        if (endDate != null) {
            try {
                // SimpleDateFormat is lenient by default, so an out-of-range day rolls into the
                // next month instead of failing.
                termDate = new SimpleDateFormat("yyyy-MM-dd").parse(endDate);
            } catch (ParseException e) {
                // Text that cannot be parsed becomes a business exception carrying the original
                // string.
                throw new KDBizException(String.format(ResManager.loadKDString("终止日期格式错误：%s", "RegBillServiceImpl_0", "hr-hdm-business", new Object[0]), endDate));
            }
        }
        regBill.set("termdate", termDate);
        // The reason is the same departure text whatever the source of the date.
        regBill.set("termreason", ResManager.loadKDString("员工已离职", "RegBillServiceImpl_1", "hr-hdm-business", new Object[0]));
    }

    @Override
    public void updateSyncStatus(List<DynamicObject> regBills, String syncStatus) {
        regBills.forEach(regBill -> regBill.set("syncstatus", syncStatus));
        // Statuses are set in memory first, then the whole list is saved in one array update.
        update(regBills.toArray(new DynamicObject[0]));
    }

    @Override
    public void syncRegProcess(DynamicObject regBill, String regStatus) {
        RegProcessServiceHelper.updateWhenRegBatch(Collections.singletonList(regBill.getLong("bemployee.id")),
                Collections.singletonList(regBill.getLong("person.id")), false, regStatus, null);
    }

    @Override
    public void terminateWorkFlow(Object billPk) {
        // Process instances are looked up with the bill id as a string business key, and each one
        // found is abandoned; with no instances, nothing happens.
        IRegWorkFlowService.getInstance().getProcessInstanceIdsByBusinessKeys(Collections.singletonList(String.valueOf(billPk)))
                .values().forEach(WorkflowServiceHelper::abandon);
    }

    @Override
    public void syncRegTrace(List<DynamicObject> regBills, String type, Long userId) {
        // The two lists are built in the same order, so the i-th employee id pairs with the i-th
        // person id.
        RegTraceServiceHelper.logBatchRegular(regBills.stream().map(regBill -> regBill.getLong("bemployee.id")).collect(Collectors.toList()),
                regBills.stream().map(regBill -> regBill.getLong("person.id")).collect(Collectors.toList()), userId, type);
    }

    @Override
    public boolean doValidateEffectDateAndPreActualDate(DynamicObject regBill, Map<String, List<String>> errorMap, Boolean isWarning) {
        Date effectDate = regBill.getDate("effectdate");
        Date preActualDate = regBill.getDate("preactualdate");
        // A message is recorded only when both dates exist and dayBefore holds for the effect date
        // against the expected date; a missing date passes.
        if (effectDate == null || preActualDate == null || !HRDateTimeUtils.dayBefore(effectDate, preActualDate)) {
            return false;
        }
        // Uses the shared message helper, so the warning flag decides both the level and the
        // return value.
        return PersonAboutServiceImpl.addMessage(errorMap, isWarning,
                ResManager.loadKDString("实际转正日期早于预计转正日期", "RegBillServiceImpl_2", "hr-hdm-business", new Object[0]));
    }

    @Override
    public boolean doValidatelaborrelstatus(DynamicObject regBill, Map<String, List<String>> errorMap) {
        DynamicObject affaction = regBill.getDynamicObject("affaction");
        long laborrelstatusId = regBill.getLong("laborrelstatus.id");
        // A missing action or a status id of 0 skips the check; otherwise the status must be among
        // those the action allows.
        if (affaction == null || laborrelstatusId == 0L
                || PersonnelChangeServiceHelper.getLaborrelstatusByAffaction(affaction).contains(laborrelstatusId)) {
            return false;
        }
        // This is always recorded as an error; there is no warning option here.
        errorMap.get(RegBillServiceEnum.ERROR.getCode()).add(ResManager.loadKDString("转正后用工关系状态不是变动操作允许的用工关系状态",
                "RegBillServiceImpl_3", "hr-hdm-business", new Object[0]));
        return true;
    }

    @Override
    public void doBatchValidateBillInProcess(List<DataValidate<DynamicObject>> dataValidates) {
        // Returning early avoids a query with empty in filters.
        if (dataValidates.isEmpty()) {
            return;
        }
        List<Long> billIds = dataValidates.stream().map(dataValidate -> dataValidate.getData().getLong("id")).collect(Collectors.toList());
        List<Long> employeeIds = dataValidates.stream().map(dataValidate -> dataValidate.getData().getLong("bemployee.id")).collect(Collectors.toList());
        // Looks for other bills of the same employees that are submitted, awaiting resubmission or
        // approving. The bills under check are excluded so they never match themselves.
        DynamicObject[] inProcessBills = query("billno,bemployee", new QFilter[]{new QFilter("bemployee", "in", employeeIds),
                new QFilter("id", "not in", billIds), new QFilter("billstatus", "in", new String[]{RegBillStatusEnum.ALREADYSUBMIT.getCode(),
                RegBillStatusEnum.WAITRESUBMIT.getCode(), RegBillStatusEnum.APPROVING.getCode()})});
        Map<Long, String> billNoByEmployee = Arrays.stream(inProcessBills)
                .collect(Collectors.toMap(bill -> bill.getLong("bemployee.id"), bill -> bill.getString("billno"), (v1, v2) -> v1));
        dataValidates.forEach(dataValidate -> {
            String billNo = billNoByEmployee.get(dataValidate.getData().getLong("bemployee.id"));
            if (billNo != null) {
                // Each hit is stored under the billInProcess key at error level, in that item's
                // own context.
                dataValidate.getValidatorContext().setResult(ValidateRangeEnum.VALIDATE_ERROR, "billInProcess", ResManager.loadKDString(
                        "该员工存在在途的转正申请单{0}，无法发起转正", "RegBillServiceImpl_4", "hr-hdm-business", new Object[]{billNo}));
            }
        });
    }
}
