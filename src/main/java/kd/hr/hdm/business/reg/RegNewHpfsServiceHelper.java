/*
 * Pushes an employee's probation process into person data as a new change. It resolves the file's
 * employee through the hspm service, reads that employee's process record and builds one
 * PerChgBizInfoNew stamped with the current time. Every trial-period and trial-period-result row
 * returned for the employee gets a copied new version carrying the process values and is
 * registered as a MODIFY change; PersonChangeEngine then executes the change once, and the outcome
 * is only logged.
 */
package kd.hr.hdm.business.reg;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.common.reg.constants.RegActionConstants;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.business.mservice.helper.ChgRecordHelper;
import kd.sdk.hr.hpfs.business.mservice.helper.PersonChangeEngine;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;

/**
 * 新人员变动下的转正过程同步：按转正过程生成试用期信息和试用期结果的新版本
 */
public class RegNewHpfsServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(RegNewHpfsServiceHelper.class);

    private static final RegNewHpfsServiceHelper INSTANCE = new RegNewHpfsServiceHelper();

    private RegNewHpfsServiceHelper() {
    }

    public static RegNewHpfsServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 把档案对应员工的转正过程（转正状态、考核状态、问询状态、试用期结果）同步到试用期信息
     * @param erManFileId 档案id
     */
    public void regNewHpfsChg(Long erManFileId) {
        // The returned map is read for employee_id and cast to Long, so the service must supply
        // that key as a Long.
        Map<String, Object> ermanfile = (Map<String, Object>) HRMServiceHelper.invokeHRService("hspm", "IHSPMService", "getErmanfile",
                new Object[]{erManFileId});
        Long employeeId = (Long) ermanfile.get("employee_id");
        // Looks the process up by employee alone; the selected fields are exactly those copied
        // onto the new versions.
        DynamicObject process = RegProcessServiceHelper.PROCESS_SERVICE_HELPER.queryOne("id,regstatus,examstatus,askstatus,trialperiodrst",
                new QFilter("bemployee", "=", employeeId));
        PerChgBizInfoNew perChgBizInfoNew = new PerChgBizInfoNew();
        // The process record's id serves as the change's bill id, paired with the hdm_regprocess
        // source.
        perChgBizInfoNew.setBillId(process.getLong("id"));
        perChgBizInfoNew.setBillSource("hdm_regprocess");
        perChgBizInfoNew.setChgActionId(RegActionConstants.REG_HALF_ACTION_ID);
        // Set once and reused as bsed for every new version, so all rows share one effective
        // timestamp.
        perChgBizInfoNew.setEffectivedate(new Date());
        for (DynamicObject trialperiod : IPersonAboutService.getInstance().queryTrialPeriodByEmployeeId(Collections.singletonList(employeeId))) {
            // The old row is passed together with the new one, so the change record holds both
            // versions.
            DynamicObject newTrialperiod = newVersion(trialperiod, perChgBizInfoNew.getEffectivedate());
            newTrialperiod.set("regstatus", process.getString("regstatus"));
            newTrialperiod.set("examstatus", process.getString("examstatus"));
            newTrialperiod.set("askstatus", process.getString("askstatus"));
            newTrialperiod.set("trialperiodrst", process.getLong("trialperiodrst"));
            ChgRecordHelper.updIdsRecord("hrpi_trialperiod", trialperiod, newTrialperiod, perChgBizInfoNew, ChgModeEnum.MODIFY.getChgMode());
        }
        for (DynamicObject trialperiodrst : IPersonAboutService.getInstance().queryTrialPeriodRstByEmployeeId(Collections.singletonList(employeeId))) {
            DynamicObject newTrialperiodrst = newVersion(trialperiodrst, perChgBizInfoNew.getEffectivedate());
            // The process's trialperiodrst id goes into probationrst, the result field of this
            // entity.
            newTrialperiodrst.set("probationrst", process.getLong("trialperiodrst"));
            ChgRecordHelper.updIdsRecord("hrpi_trialperiodrst", trialperiodrst, newTrialperiodrst, perChgBizInfoNew, ChgModeEnum.MODIFY.getChgMode());
        }
        // A false result is only logged together with the error message; nothing is thrown.
        boolean result = PersonChangeEngine.execute(perChgBizInfoNew);
        LOGGER.info("regNewHpfsChg erManFileId={} result={} {}", erManFileId, result, perChgBizInfoNew.getErrMsg());
    }

    /**
     * Builds a new row of the same entity type with all fields copied, a freshly generated id and
     * bsed set to the given date; other fields, such as bsled, keep the copied values.
     */
    private DynamicObject newVersion(DynamicObject current, Date effectivedate) {
        DynamicObject version = (DynamicObject) current.getDataEntityType().createInstance();
        HRDynamicObjectUtils.copy(current, version);
        version.set("id", ORM.create().genLongId(current.getDataEntityType().getName()));
        version.set("bsed", effectivedate);
        return version;
    }
}
