/*
 * Personnel-change template for delayed probation. It sets the bill's effective date to now and
 * tags the change with the delay action. For each change entry it adds a new version of the
 * employee's current trial period, with the extended probation length, unit and expected
 * regularization date, valid from the change's effective date up to MAX_DATE and registered as a
 * MODIFY change.
 */
package kd.hr.hdm.business.reg;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hdm.common.reg.constants.RegActionConstants;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.business.mservice.helper.ChgRecordHelper;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * 延期转正（缓办）的人员变动模板处理类：当前起生效，试用期信息按延期后的试用期和预计转正日期生成新版本
 */
public class RegWaitEffectHPFSTemplateHandler extends RegBaseHPFSTemplateHandler {

    /**
     * Eager singleton; the private constructor leaves getInstance as the only way to get it.
     */
    private static final RegWaitEffectHPFSTemplateHandler HANDLER = new RegWaitEffectHPFSTemplateHandler();

    /**
     * Entity list handed to setPersonParams for each change entry.
     */
    private static final String[] TRIAL_PERIOD = new String[]{"hrpi_trialperiod"};

    private RegWaitEffectHPFSTemplateHandler() {
    }

    public static RegWaitEffectHPFSTemplateHandler getInstance() {
        return HANDLER;
    }

    @Override
    public void setPreProperty(DynamicObject bill) {
        // Base properties are set first, and then the effective date is overwritten with the
        // current time.
        super.setPreProperty(bill);
        // 缓办即时生效
        bill.set("b_effectivedate", new Date());
    }

    @Override
    protected void prePersonParamsBuilder(PerChgBizInfoNew perChgBizInfoNew, DynamicObject bill) {
        // Only the action id is set at this step.
        perChgBizInfoNew.setChgActionId(RegActionConstants.REG_DELAY_ACTION_ID);
    }

    @Override
    public void buildCustomPersonParams(List<PerChgBizInfoNew> perChgBizInfoNews, DynamicObject[] bills) {
        // Keyed by bill id so each change entry finds its bill through getBillId; toMap throws on
        // a repeated bill id.
        Map<Long, DynamicObject> billMap = Arrays.stream(bills).collect(Collectors.toMap(bill -> bill.getLong("id"), Function.identity()));
        Set<Long> employeeIds = Arrays.stream(bills).map(bill -> bill.getLong("ermanfile.employee.id")).collect(Collectors.toSet());
        // One query fetches the current-version trial periods of all employees in the batch.
        DynamicObject[] trialperiods = RepositoryUtils.queryDynamicObjects("hrpi_trialperiod", null,
                new QFilter[]{new QFilter("iscurrentversion", "=", "1"), new QFilter("employee", "in", employeeIds)});
        Map<Long, DynamicObject> trialperiodMap = Arrays.stream(trialperiods)
                .collect(Collectors.toMap(dy -> dy.getLong("employee.id"), Function.identity(), (oldV, newV) -> oldV));
        perChgBizInfoNews.forEach(perChgBizInfoNew -> {
            DynamicObject bill = billMap.get(perChgBizInfoNew.getBillId());
            // Each change entry needs a matching bill, and that bill's employee needs a current
            // trial period; a missing one gives a NullPointerException here or on the next line.
            DynamicObject trialperiod = trialperiodMap.get(bill.getLong("ermanfile.employee.id"));
            DynamicObject newTrialperiod = (DynamicObject) trialperiod.getDataEntityType().createInstance();
            HRDynamicObjectUtils.copy(trialperiod, newTrialperiod);
            newTrialperiod.set("id", ORM.create().genLongId("hrpi_trialperiod"));
            newTrialperiod.set("probation", bill.get("probationex"));
            newTrialperiod.set("probationunit", bill.get("probationunitex"));
            newTrialperiod.set("preregulardate", bill.get("postponedate"));
            // The new version starts at the change entry's effective date and stays open up to
            // MAX_DATE.
            newTrialperiod.set("bsed", perChgBizInfoNew.getEffectivedate());
            newTrialperiod.set("bsled", MAX_DATE);
            ChgRecordHelper.updIdsRecord("hrpi_trialperiod", trialperiod, newTrialperiod, perChgBizInfoNew, ChgModeEnum.MODIFY.getChgMode());
            // Called once for each change entry, inside the loop.
            setPersonParams(perChgBizInfoNew, TRIAL_PERIOD);
        });
    }
}
