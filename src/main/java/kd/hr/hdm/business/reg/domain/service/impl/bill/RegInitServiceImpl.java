/*
 * Prefills a new onboarding registration bill from an employment file record. It copies
 * organization, person and employee references, the department, position and job of the position
 * relation, the employee's first trial period record fetched from the hrpi service, and the entry
 * date, then sets the bill to the temporary-storage status. Separately, it looks up the current
 * user's primary employment file through the hspm service, using the person id taken from the HR
 * person map.
 */
package kd.hr.hdm.business.reg.domain.service.impl.bill;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.reg.RegPeronalBillHelper;
import kd.hr.hdm.business.reg.domain.service.bill.IRegInitService;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.reg.util.RegDirectUtil;

import org.apache.commons.collections.CollectionUtils;

/**
 * 入职登记初始化接口实现类
 */
public class RegInitServiceImpl implements IRegInitService {

    /**
     * 初始化入职登记信息
     * @param newData 入职登记单
     * @param erManFileDy 任职经历
     */
    @Override
    public void initDynamicObjectByErmanFile(DynamicObject newData, DynamicObject erManFileDy) {
        // 任职经历
        setErmanFile(newData, erManFileDy);

        // 任职岗位
        DynamicObject empPosorgrelDy = erManFileDy.getDynamicObject("empposrel");
        // The position relation must be present, because its fields are read without a null check.
        setEmpPosorgrel(newData, empPosorgrelDy);

        // The employee id drives the trial period lookup.
        long employeeId = erManFileDy.getLong("employee_id");
        // 试用期
        setTrialPeriod(newData, employeeId);
        // 入职日期
        Date entryDate = (Date) erManFileDy.get("empentrel.startdate");
        // The entry date is read through the path to the entry relation's start date.
        newData.set("entrydate", entryDate);
        // 登记单状态-暂存
        newData.set("billstatus", RegBillStatusEnum.TEMPSTORAGE.getCode());
    }

    /**
     * 根据当前用户查询主任职经历
     * @return 当前用户主任职经历
     */
    @Override
    public DynamicObject getErmanFileBySysId() {
        Map<String,Object> hrPersonMap = RegPeronalBillHelper.getInstance().queryHRPersonMap();
        // The person id comes from the "person" entry of the current user's HR person map.
        Long personId = (Long) hrPersonMap.get("person");
        // The remote result is cast to DynamicObject; no other type is expected.
        return (DynamicObject) HRMServiceHelper.invokeHRService(
                "hspm", "IHSPMService", "getPrimaryErmanfFile", new Object[]{personId});
    }

    /**
     * 设置任职经历
     * @param newData 入职登记单
     * @param erManFileDy 任职经历
     */
    private void setErmanFile(DynamicObject newData, DynamicObject erManFileDy) {
        newData.set("ermanfile", erManFileDy);
        newData.set("org", erManFileDy.getDynamicObject("org"));
        // The same org reference fills both the org and the HR business unit fields.
        newData.set("bhrbu", erManFileDy.getDynamicObject("org"));
        newData.set("bempgroup", erManFileDy.getDynamicObject("empgroup"));
        newData.set("baffiliateadminorg", erManFileDy.getDynamicObject("affiliateadminorg"));
        newData.set("bdependency", erManFileDy.getDynamicObject("dependency"));
        newData.set("bdependencytype", erManFileDy.getDynamicObject("dependencytype"));
        newData.set("person", erManFileDy.getDynamicObject("person"));
        newData.set("bemployee", erManFileDy.getDynamicObject("employee"));
        // The managing scope value of the company employment record is stored, not the record
        // itself; a missing cmpemp would throw here.
        newData.set("cmpemp", erManFileDy.getDynamicObject("cmpemp").get("managingscope"));
    }

    /**
     * 设置任职岗位
     * @param newData 入职登记单
     * @param empPosorgrelDy 任职岗位
     */
    private void setEmpPosorgrel(DynamicObject newData, DynamicObject empPosorgrelDy) {
        // 入职部门
        newData.set("badminorg", empPosorgrelDy.getDynamicObject("adminorg"));
        // 入职岗位
        newData.set("bposition", empPosorgrelDy.getDynamicObject("position"));
        // 入职标准岗位
        newData.set("standardpost", empPosorgrelDy.getDynamicObject("stdposition"));
        // 入职职务
        newData.set("bjob", empPosorgrelDy.getDynamicObject("job"));
    }

    /**
     * 设置试用期
     * @param newData 入职登记单
     * @param employeeId 员工ID
     */
    private void setTrialPeriod(DynamicObject newData, Long employeeId) {
        // Only the first returned trial period is used.
        List<Map<String, Object>> trialPeriodList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
            "hrpi", "IHRPIEmployeeService", "listEmployeeAttachs", new Object[]{employeeId, "hrpi_trialperiod"});
        // When the employee has no trial period, the probation and date fields stay unset.
        if (!CollectionUtils.isEmpty(trialPeriodList)) {
            Map<String, Object> trialPeriod = trialPeriodList.get(0);
            Object probation = trialPeriod.get("probation");
            String periodUnit = (String) trialPeriod.get("probationunit");
            String periodUnitName = RegDirectUtil.getProbationUnit(periodUnit);
            newData.set("probation", probation);
            newData.set("probationunit", periodUnit);
            // The display text is the raw probation value followed by the unit name; for example,
            // a probation of 6 gives "6" plus the name returned for the unit code.
            newData.set("probationtext", probation + periodUnitName);
            newData.set("preactualdate", trialPeriod.get("preregulardate"));
            // The expected regular date fills both the expected actual date and the effect date,
            // and effectRegOld later sends that effect date as the business effective date.
            newData.set("effectdate", trialPeriod.get("preregulardate"));
        }
    }
}
