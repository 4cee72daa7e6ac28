/*
 * Creates or updates the probation process records of a batch of employees in one save, setting
 * status, overdue flag and trial result on each.
 */
package kd.hr.hdm.business.reg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.business.repository.RegProcessRepository;
import kd.hr.hdm.common.reg.constants.TrialPeriodResultConstants;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;

/**
 * 转正过程帮助类
 */
public class RegProcessServiceHelper {

    /**
     * Public, so other classes in this package read process records through it.
     */
    public static final HRBaseServiceHelper PROCESS_SERVICE_HELPER = RegProcessRepository.getRepository();

    private RegProcessServiceHelper() {
    }

    /**
     * 批量更新员工的转正过程（没有时新建）：转正状态、是否逾期、试用期结果
     * @param employeeIds 员工id
     * @param personIds 人员id，与员工id一一对应
     * @param isOverdue 是否逾期
     * @param regStatus 转正状态
     * @param trialPeriodRstId 试用期结果，为空时按转正状态取：已转正为通过，不予转正为不通过
     */
    public static void updateWhenRegBatch(List<Long> employeeIds, List<Long> personIds, boolean isOverdue, String regStatus, Long trialPeriodRstId) {
        // Returns before any query when no employee is given; a null list fails here.
        if (employeeIds.isEmpty()) {
            return;
        }
        Map<Long, DynamicObject> processMap = RegProcessRepository.getRepository().queryByEmployeeIds(employeeIds, null);
        // The fallback only fills a missing result: ALREADY_REGED gives REG_PASS, REJECT_REG gives
        // REG_NOT_PASS, and any other status leaves it null, so null is written.
        Long trialPeriodRst = trialPeriodRstId;
        if (trialPeriodRst == null && RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)) {
            trialPeriodRst = TrialPeriodResultConstants.REG_PASS;
        } else if (trialPeriodRst == null && RegBusinessStatusEnum.REJECT_REG.getCode().equals(regStatus)) {
            trialPeriodRst = TrialPeriodResultConstants.REG_NOT_PASS;
        }
        List<DynamicObject> processes = new ArrayList<>(employeeIds.size());
        // Index i of employeeIds pairs with index i of personIds; personIds is read only when a
        // new record is created, so it must cover every employee that has no record.
        for (int index = 0; index < employeeIds.size(); index++) {
            DynamicObject process = processMap.get(employeeIds.get(index));
            if (process == null) {
                process = PROCESS_SERVICE_HELPER.generateEmptyDynamicObject();
                process.set("bemployee", employeeIds.get(index));
                process.set("person", personIds.get(index));
            }
            // Existing and new records get the same values, overwriting the previous status,
            // overdue flag and result.
            process.set("regstatus", regStatus);
            process.set("isoverdue", isOverdue);
            process.set("trialperiodrst", trialPeriodRst);
            processes.add(process);
        }
        PROCESS_SERVICE_HELPER.save(processes.toArray(new DynamicObject[0]));
    }
}
