/*
 * Carries regularization bills into person-change processing. Before the change, it copies the
 * bill's effect date into the change fields. When person parameters are built, it loads each
 * employee's current trial-period and trial-period-result records and registers a modified version
 * of each on the change info. After the change record is written, it passes the outcome to the
 * status callback. buildCustomPersonParams joins three lookups by employee id and ties each change
 * info back to its bill through the bill id, so the bills passed in must include every bill the
 * change infos refer to.
 */
package kd.hr.hdm.business.reg;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hdm.business.repository.RegProcessRepository;
import kd.hr.hdm.business.reg.mq.PersonChangeCallBack;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.business.mservice.helper.ChgRecordHelper;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

public class  RegEffectHPFSTemplateHandler extends RegBaseHPFSTemplateHandler {

    /**
     * Created eagerly when the class loads. With the private constructor below, getInstance always
     * returns this one object, so every caller, on any thread, shares it.
     */
    private final static RegEffectHPFSTemplateHandler handler = new RegEffectHPFSTemplateHandler();

    private RegEffectHPFSTemplateHandler() {
    }

    public static RegEffectHPFSTemplateHandler getInstance() {
        return handler;
    }

    @Override
    public void setPreProperty(DynamicObject psnChgDy) {
        // The parent's values are set first, so the effective date and change type written below
        // replace anything it put in those fields.
        super.setPreProperty(psnChgDy);
        // 转正的生效日期等于单据日期
        psnChgDy.set("b_effectivedate", psnChgDy.get("effectdate"));
        // 转正的bb_e_chgtype初始可用
        psnChgDy.set("bb_e_chgtype", "1");
    }

    /**
     * Unlike setPreProperty, this override does not call the parent method.
     */
    @Override
    public void setBillProperty(DynamicObject dy) {
        // 转正的员工编号为边表的员工id
        dy.set("bb_e_tid", dy.get("ermanfile.employee.id"));
        // 转正的变更前劳动状态等于劳动状态
        dy.set("beforelaborrelstatus", dy.get("laborrelstatus"));
    }

    /**
     * The effective date set here is later passed as effectivedate into getNewTrialperiod and
     * getNewTrialperiodrst, where it becomes each new record's bsed.
     */
    @Override
    protected void prePersonParamsBuilder(PerChgBizInfoNew perChgBizInfoNew, DynamicObject bill) {
        perChgBizInfoNew.setEffectivedate(bill.getDate("effectdate"));
    }

    @Override
    public void buildCustomPersonParams(List<PerChgBizInfoNew> perChgBizInfoNews, DynamicObject[] bills) {
        // Collects employee ids for the batch queries and indexes bills by id. Two bills for the
        // same employee add only one id, and a repeated bill id keeps the later bill.
        Set<Long> employeeIds = new HashSet<>(bills.length);
        Map<Long, DynamicObject> billMap = new HashMap<>(bills.length);
        for (DynamicObject bill : bills) {
            employeeIds.add(bill.getLong("ermanfile.employee.id"));
            billMap.put(bill.getLong("id"), bill);
        }
        // Only the current version of each employee's records is read. The same two filters are
        // reused for both entities, which both hold the employee in the employee field.
        QFilter iscurrentversionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter idFilter = new QFilter("employee", "in", employeeIds);
        DynamicObject[] trialperiods = RepositoryUtils.queryDynamicObjects("hrpi_trialperiod", null, new QFilter[]{iscurrentversionFilter, idFilter});
        // If an employee has more than one current trial period, the merge function keeps the
        // first one returned and drops the rest.
        Map<Long, DynamicObject> trialperiodMap = Arrays.stream(trialperiods).collect(Collectors.toMap(dy -> dy.getLong("employee.id"), Function.identity(), (oldV, newV) -> oldV));
        // Reads the regularization process rows for these employees to find the trial-period
        // result id each one points to. Only bemployee and trialperiodrst.id are used below.
        DynamicObject[] regprocessArray = RegProcessRepository.getRepository()
                .queryOriginalArray("bemployee, trialperiodrst.id, examstatus,askstatus,regstatus",
                        new QFilter("bemployee", "in", employeeIds).toArray());
        // Maps employee id to that result id, again keeping the first row on duplicates. An
        // employee with no process row gets null from this map.
        Map<Long, Long> regprocessMap = Arrays.stream(regprocessArray).collect(Collectors.toMap(dy -> dy.getLong("bemployee"), dy -> dy.getLong("trialperiodrst.id"), (oldV, newV) -> oldV));
        DynamicObject[] trialperiodrstArray = RepositoryUtils.queryDynamicObjects("hrpi_trialperiodrst", null, new QFilter[]{iscurrentversionFilter, idFilter});
        Map<Long, DynamicObject> trialperiodrstMap = Arrays.stream(trialperiodrstArray).collect(Collectors.toMap(dy -> dy.getLong("employee.id"), Function.identity(), (oldV, newV) -> oldV));
        perChgBizInfoNews.forEach(perChgBizInfoNew -> {
            Long billId = perChgBizInfoNew.getBillId();
            DynamicObject bill = billMap.get(billId);
            long employeeId = bill.getLong("ermanfile.employee.id");
            DynamicObject trialperiod = trialperiodMap.get(employeeId);
            // Each bill's employee is expected to have a current trial period, because
            // getNewTrialperiod reads from it before copying. The process row's result id goes
            // into the new trial period's trialperiodrst field.
            DynamicObject newTrialperiod = getNewTrialperiod(trialperiod, bill, regprocessMap.get(employeeId), perChgBizInfoNew.getEffectivedate());
            // Registers the old and new trial period on this change info in modify mode.
            ChgRecordHelper.updIdsRecord("hrpi_trialperiod", trialperiod, newTrialperiod, perChgBizInfoNew, ChgModeEnum.MODIFY.getChgMode());


            DynamicObject trialperiodrst = trialperiodrstMap.get(employeeId);

            // The same process result id is written as probationrst on the new result record.
            DynamicObject newTrialperiodrst = getNewTrialperiodrst(trialperiodrst, bill, regprocessMap.get(employeeId), perChgBizInfoNew.getEffectivedate());
            ChgRecordHelper.updIdsRecord("hrpi_trialperiodrst", trialperiodrst, newTrialperiodrst, perChgBizInfoNew, ChgModeEnum.MODIFY.getChgMode());
            setPersonParams(perChgBizInfoNew, entityNumbers);
        });
    }

    /**
     * Builds the next version of a trial-period result. All fields are copied from the current
     * record, then a fresh id makes the copy a separate row. sysenddate takes the bill's effect
     * date and enddate the day before it, so an effect date on the 10th gives the 9th. The
     * business validity runs from effectivedate to MAX_DATE.
     */
    private DynamicObject getNewTrialperiodrst(DynamicObject trialperiodrst, DynamicObject bill, Long trialperiodrstId, Date effectivedate) {
        DynamicObjectType trialperiodrstType = EntityMetadataCache.getDataEntityType("hrpi_trialperiodrst");
        DynamicObject newTrialperiodrst = (DynamicObject) trialperiodrstType.createInstance();
        HRDynamicObjectUtils.copy(trialperiodrst, newTrialperiodrst);
        long id = ORM.create().genLongId("hrpi_trialperiodrst");
        Date effectdate = bill.getDate("effectdate");
        newTrialperiodrst.set("id", id);
        newTrialperiodrst.set("sysenddate", effectdate);
        newTrialperiodrst.set("probationrst", trialperiodrstId);
        newTrialperiodrst.set("enddate", HRDateTimeUtils.addDay(effectdate, -1L));
        newTrialperiodrst.set("bsed", effectivedate);
        newTrialperiodrst.set("bsled", MAX_DATE);

        return newTrialperiodrst;
    }

    /**
     * Builds the next trial-period version the same way: copy the record, assign a fresh id, set
     * sysenddate to the effect date and enddate to one day earlier. It also sets realregulardate
     * to the effect date, the number to the bill number and the status to the bill's regstatus,
     * and it links the result id taken from the process row.
     */
    private DynamicObject getNewTrialperiod(DynamicObject trialperiod, DynamicObject bill, Long trialperiodrstId, Date effectivedate) {
        DynamicObjectType dataEntityType = EntityMetadataCache.getDataEntityType("hrpi_trialperiod");
        DynamicObject newHisDy = (DynamicObject) dataEntityType.createInstance();
        // probationunit is logged before and after the copy so the two values can be compared in
        // the logs.
        LOGGER.info("trialperiod probationunit original is:{}", trialperiod.get("probationunit"));
        HRDynamicObjectUtils.copy(trialperiod, newHisDy);
        long id = ORM.create().genLongId("hrpi_trialperiod");
        Date effectdate = bill.getDate("effectdate");
        newHisDy.set("id", id);
        newHisDy.set("realregulardate", effectdate);
        newHisDy.set("trialperiodrst", trialperiodrstId);
        newHisDy.set("sysenddate", effectdate);
        newHisDy.set("number", bill.getString("billno"));
        newHisDy.set("regstatus", bill.getString("regstatus"));
        newHisDy.set("enddate", HRDateTimeUtils.addDay(effectdate, -1L));
        LOGGER.info("trialperiod probationunit new is:{}", newHisDy.get("probationunit"));
        newHisDy.set("bsed", effectivedate);
        newHisDy.set("bsled", MAX_DATE);
        return newHisDy;
    }


    /**
     * Builds a JSON object shaped like the change-result queue message and hands it directly to
     * PersonChangeCallBack, so the bill's status is written back within this call. success carries
     * the affection-record outcome, and the bill, source, record and action ids come from the
     * change info.
     */
    @Override
    protected void updateByAcffactionResult(PerChgBizInfoNew perChgBizInfoNew, boolean affectionRecordResult) {
        LOGGER.info("updateByAcffactionResult:{},billid={}", affectionRecordResult,perChgBizInfoNew.getBillId());
        // 模拟mq单据变更状态回写信息
        JSONObject chgResult = new JSONObject();
        chgResult.put("success", affectionRecordResult);

        chgResult.put("billId", perChgBizInfoNew.getBillId());
        chgResult.put("billSource", perChgBizInfoNew.getBillSource());
        chgResult.put("recordId", perChgBizInfoNew.getChgRecordId());
        chgResult.put("msgSynActionId", perChgBizInfoNew.getChgActionId());
        new PersonChangeCallBack().dealWithMessage(chgResult);
    }



}
