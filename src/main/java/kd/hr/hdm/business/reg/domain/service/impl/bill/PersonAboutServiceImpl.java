package kd.hr.hdm.business.reg.domain.service.impl.bill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.domain.service.hrpi.IHRPIService;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.common.reg.constants.LabRelConstants;

/**
 * 转正相关的人员信息服务实现类
 */
public class PersonAboutServiceImpl implements IPersonAboutService {

    private static final Log LOGGER = LogFactory.getLog(PersonAboutServiceImpl.class);

    private static final HRBaseServiceHelper CHG_ACTION_HELPER = new HRBaseServiceHelper("hpfs_chgaction");

    @Override
    public Map<Long, DynamicObject> getLabStatusByEmpId(List<Long> employeeIds) {
        return (Map<Long, DynamicObject>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "getEmployeeStatus", new Object[]{employeeIds});
    }

    @Override
    public List<Long> getIdsOfQuitAlready(Map<Long, DynamicObject> labStatusByEmpId) {
        return labStatusByEmpId.entrySet().stream().filter(entry -> LabRelConstants.QUIT.equals(entry.getValue().getLong("labrelstatuscls_id")))
                .map(Map.Entry::getKey).collect(Collectors.toList());
    }

    @Override
    public List<Map<String, Object>> getQuitEffectTime(List<Long> ermanfileIds) {
        List<Map<String, Object>> result = new ArrayList<>(ermanfileIds.size());
        if (ermanfileIds.isEmpty()) {
            return result;
        }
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
        Object count = HRMServiceHelper.invokeBizService("hr", "hpfs", "IHPFSPersonChgService", "updatePersonCrossData",
                regBill.getLong("id"), "hdm_regbasebill", status);
        LOGGER.info("doUpdatePersonCrossData bill {} status {}: {}", regBill.getLong("id"), status, count);
    }

    @Override
    public Map<Long, List<DynamicObject>> queryLaborrelstatusStatusByNewAffactions(List<Long> affactionIds) {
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
        DynamicObject[] actions = CHG_ACTION_HELPER.query("id,entryentity.laborrelstatus",
                new QFilter[]{new QFilter("id", "in", affactionIds), new QFilter("isnewchgaction", "=", isNewChgAction)});
        return Arrays.stream(actions).collect(Collectors.toMap(action -> action.getLong("id"),
                action -> action.getDynamicObjectCollection("entryentity").stream().map(entry -> entry.getDynamicObject("laborrelstatus"))
                        .filter(laborrelstatus -> laborrelstatus != null).collect(Collectors.toList())));
    }
}
