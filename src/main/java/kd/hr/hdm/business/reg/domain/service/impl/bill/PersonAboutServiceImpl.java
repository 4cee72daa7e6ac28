/*
 * Gathers and checks person data for reg bills by delegating to external HR services: employment
 * status, departure dates, current trial-period versions, version revision and cross-business
 * status. The trial-period reads go through queryCurrent, which keeps only current-version rows.
 * The validation methods share addMessage, which writes into the caller's errorMap under the
 * warning or error code and reports whether an error was recorded. Callers must therefore fill
 * both code lists in the map beforehand.
 */
package kd.hr.hdm.business.reg.domain.service.impl.bill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hdm.business.domain.service.hrpi.IHRPIService;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.common.reg.constants.LabRelConstants;
import kd.hr.hdm.common.reg.enums.RegBillServiceEnum;

/**
 * 转正相关的人员信息服务实现类
 */
public class PersonAboutServiceImpl implements IPersonAboutService {

    private static final Log LOGGER = LogFactory.getLog(PersonAboutServiceImpl.class);

    /**
     * Shared helper over the change-action entity, used only by queryLaborrelstatus.
     */
    private static final HRBaseServiceHelper CHG_ACTION_HELPER = new HRBaseServiceHelper("hpfs_chgaction");

    @Override
    public Map<Long, DynamicObject> getLabStatusByEmpId(List<Long> employeeIds) {
        return PersonExternalService.getInstance().invokeGetEmployeeStatus(employeeIds);
    }

    @Override
    public List<Long> getIdsOfQuitAlready(Map<Long, DynamicObject> labStatusByEmpId) {
        // Keeps the entries whose status class equals the QUIT constant. A null map value would
        // throw here, so the map must hold non-null statuses.
        return labStatusByEmpId.entrySet().stream().filter(entry -> LabRelConstants.QUIT.equals(entry.getValue().getLong("labrelstatuscls_id")))
                .map(Map.Entry::getKey).collect(Collectors.toList());
    }

    @Override
    public List<Map<String, Object>> getQuitEffectTime(List<Long> ermanfileIds) {
        List<Map<String, Object>> result = new ArrayList<>(ermanfileIds.size());
        // An empty id list returns before any query, so no empty in filter is sent.
        if (ermanfileIds.isEmpty()) {
            return result;
        }
        // Archives that are not found produce no row, so the result can be shorter than the input.
        DynamicObject[] files = IHRPIService.getInstance().listFieldsFilterInfo("id,employee,empentrel.enddate",
                new QFilter("id", "in", ermanfileIds), "hspm_ermanfile");
        for (DynamicObject file : files) {
            Map<String, Object> quitTime = new HashMap<>(2);
            quitTime.put("employee_id", file.getLong("employee.id"));
            quitTime.put("enddate", file.getDate("empentrel.enddate"));
            result.add(quitTime);
        }
        return result;
    }

    @Override
    public List<Long> buildTrailsPKs(Long employeeId, String entityNumber) {
        // Queries the current versions for one employee and keeps only their ids; several current
        // rows give several ids.
        return Arrays.stream(queryCurrent(entityNumber, "id", Collections.singletonList(employeeId)))
                .map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    @Override
    public DynamicObject[] queryTrialPeriodByEmployeeId(List<Long> employeeIds) {
        return queryCurrent("hrpi_trialperiod", "id,employee,regstatus,trialperiodrst,number", employeeIds);
    }

    @Override
    public DynamicObject[] queryTrialPeriodRstByEmployeeId(List<Long> employeeIds) {
        return queryCurrent("hrpi_trialperiodrst", "id,employee,probationrst", employeeIds);
    }

    /**
     * Restricts rows to the given employees and to those flagged as current version, which
     * excludes historical versions.
     */
    private DynamicObject[] queryCurrent(String entityNumber, String fields, List<Long> employeeIds) {
        QFilter filter = new QFilter("employee", "in", employeeIds).and("iscurrentversion", "=", "1");
        return IHRPIService.getInstance().listFieldsFilterInfo(fields, filter, entityNumber);
    }

    @Override
    public void reviseVersionBatch(List<DynamicObject> dynamicObjects) {
        HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "reviseVersionBatch", new Object[]{dynamicObjects});
    }

    @Override
    public void doUpdatePersonCrossData(DynamicObject regBill, String status) {
        // The remote call is keyed by the bill id and the hdm_regbasebill entity; its return value
        // is only logged.
        Object count = HRMServiceHelper.invokeBizService("hr", "hpfs", "IHPFSPersonChgService", "updatePersonCrossData",
                regBill.getLong("id"), "hdm_regbasebill", status);
        LOGGER.info("doUpdatePersonCrossData bill {} status {}: {}", regBill.getLong("id"), status, count);
    }

    @Override
    public Map<Long, List<DynamicObject>> queryLaborrelstatusStatusByNewAffactions(List<Long> affactionIds) {
        // "1" selects change actions flagged as new; the old variant passes "0".
        return queryLaborrelstatus(affactionIds, "1");
    }

    @Override
    public Map<Long, List<DynamicObject>> queryLaborrelstatusStatusByOldAffactions(List<Long> affactionIds) {
        return queryLaborrelstatus(affactionIds, "0");
    }

    /**
     * 变动动作分录中配置的用工关系状态
     */
    private Map<Long, List<DynamicObject>> queryLaborrelstatus(List<Long> affactionIds, String isNewChgAction) {
        // The query filters by both id and the new/old flag, so an id of the other kind is absent
        // from the map rather than mapped to an empty list.
        DynamicObject[] actions = CHG_ACTION_HELPER.query("id,entryentity.laborrelstatus",
                new QFilter[]{new QFilter("id", "in", affactionIds), new QFilter("isnewchgaction", "=", isNewChgAction)});
        // Null statuses in the entry rows are dropped, e.g. entries [A, null, B] give [A, B].
        return Arrays.stream(actions).collect(Collectors.toMap(action -> action.getLong("id"),
                action -> action.getDynamicObjectCollection("entryentity").stream().map(entry -> entry.getDynamicObject("laborrelstatus"))
                        .filter(laborrelstatus -> laborrelstatus != null).collect(Collectors.toList())));
    }

    @Override
    public boolean validateLabStatus(DynamicObject regBill, Map<String, List<String>> errorMap, DynamicObject labStatus, Boolean isWarning) {
        // The check passes only when a status exists and its class is PROBATION; a null status
        // counts as a failure.
        if (labStatus != null && LabRelConstants.PROBATION.equals(labStatus.getLong("labrelstatuscls_id"))) {
            return false;
        }
        // The level depends on isWarning, so this returns true only when an error was recorded.
        return addMessage(errorMap, isWarning, ResManager.loadKDString("只可为试用中员工发起转正申请", "PersonAboutServiceImpl_0", "hr-hdm-business", new Object[0]));
    }

    @Override
    public void doPersonCrossValidateForBatch(DynamicObject regBill, Map<String, List<String>> errorMap, List<Map<String, Object>> crossList, Boolean isWarning) {
        // A null list means there is no cross result for this employment, so nothing is recorded.
        if (crossList == null) {
            return;
        }
        // Any result other than "0" is a conflict, and only the first is reported. effectTime must
        // be a non-null Long epoch value, formatted as yyyy-MM-dd, and the action name fills both
        // {1} slots.
        crossList.stream().filter(cross -> !"0".equals(cross.get("crossValidRes"))).findFirst().ifPresent(cross ->
                addMessage(errorMap, isWarning, ResManager.loadKDString("{0}已处于{1}流程中，{1}日期为{2}，{1}单据编号为{3}，无法发起转正",
                        "PersonAboutServiceImpl_1", "hr-hdm-business", new Object[]{regBill.getString("ermanfile.person.name"), cross.get("actionName"),
                                HRDateTimeUtils.format(new Date((Long) cross.get("effectTime")), "yyyy-MM-dd"), cross.get("billNo")})));
    }

    /**
     * 按级别记入一条校验信息，返回是否为错误
     */
    static boolean addMessage(Map<String, List<String>> errorMap, Boolean isWarning, String message) {
        // A null or false isWarning both mean error, since only Boolean.TRUE selects the warning
        // level.
        RegBillServiceEnum level = Boolean.TRUE.equals(isWarning) ? RegBillServiceEnum.WARNING : RegBillServiceEnum.ERROR;
        // The list for the chosen code must already exist in errorMap; a missing key throws
        // NullPointerException.
        errorMap.get(level.getCode()).add(message);
        return level == RegBillServiceEnum.ERROR;
    }
}
