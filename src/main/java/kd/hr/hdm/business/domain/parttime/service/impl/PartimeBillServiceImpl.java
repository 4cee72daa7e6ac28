/*
 * Backs the part-time application bill with conversions and lookups over external services.
 * Position, standard position and job references are switched between business-object ids and the
 * version valid on the bill's effect date. A bill in job mode gets a virtual position derived from
 * its job and department. Separate entry points handle termination on resignation, leader and
 * charger lookups, the unsubmit confirmation, and audit approval, which saves bills and raises
 * effect messages for those already due. State lives only in the bills passed in and in
 * ParttimeApplyRepository.
 */
package kd.hr.hdm.business.domain.parttime.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hdm.business.domain.parttime.ParttimeHPFSTemplateHandler;
import kd.hr.hdm.business.domain.parttime.external.IJobExternalService;
import kd.hr.hdm.business.domain.parttime.external.IParttimeAdminOrgExternalService;
import kd.hr.hdm.business.domain.parttime.service.IParttimeBillService;
import kd.hr.hdm.business.domain.parttime.service.impl.helper.DirectLeaderHelper;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;
import kd.hr.hdm.business.repository.ParttimeApplyRepository;
import kd.hr.hdm.common.parttime.enums.PosTypeEnum;

/**
 * 兼职申请单服务接口实现
 */
public class PartimeBillServiceImpl implements IParttimeBillService {

    private static final Log LOGGER = LogFactory.getLog(PartimeBillServiceImpl.class);

    /**
     * 岗位、标准岗位、兼职职位、兼职部门（引用其版本）
     */
    private static final List<String> BASE_DATA_FIELDS = Arrays.asList("aposition", "astdposition", "bjob", "aadminorg");

    /**
     * 版本id转为业务对象id
     */
    @Override
    public void changeToBoId(DynamicObject[] bills) {
        // Converts each bill in place, in array order.
        for (DynamicObject bill : bills) {
            changeToBoId(bill);
        }
    }

    @Override
    public void changeToBoId(DynamicObject bill) {
        // Each field is read through its ".boid" path; a result of 0 leaves the field unchanged,
        // so a bill without that reference keeps whatever it had.
        for (String field : BASE_DATA_FIELDS) {
            long boid = bill.getLong(field + ".boid");
            if (boid != 0L) {
                bill.set(field, boid);
            }
        }
    }

    /**
     * 业务对象id转为生效日期当天有效的版本id
     */
    @Override
    public void changeBoIdToVId(DynamicObject bill) {
        // Every lookup uses the bill's effect date, and a field whose lookup returns no version
        // keeps its current value; only three of the four reference fields are handled here, so
        // aadminorg stays as it is.
        Date date = bill.getDate("effectdate");
        IParttimeAdminOrgExternalService adminOrgService = IParttimeAdminOrgExternalService.getInstance();
        long positionId = bill.getLong("aposition");
        if (positionId != 0L) {
            // Position history comes back nested under data.hisdata, which hisData unwraps,
            // returning an empty list if either level is missing.
            setVid(bill, "aposition", hisData(adminOrgService.invokeQueryPositionHis(Collections.singletonList(positionId), date)));
        }
        long stdPositionId = bill.getLong("astdposition");
        if (stdPositionId != 0L) {
            // Standard-position versions come back as a plain list under data, unlike the nested
            // position result.
            setVid(bill, "astdposition", (List<Map<String, Object>>) adminOrgService.invokeQueryStdPosition(Collections.singletonList(stdPositionId), date).get("data"));
        }
        long jobId = bill.getLong("bjob");
        if (jobId != 0L) {
            // The job query takes a map from job id to the dates to resolve, and returns data
            // keyed by that same job id.
            Map<Long, List<Date>> param = Collections.singletonMap(jobId, Collections.singletonList(date));
            Map<Long, List<Map<String, Object>>> data = (Map<Long, List<Map<String, Object>>>) adminOrgService.selectJobHisVersionInfo(param).get("data");
            setVid(bill, "bjob", data.get(jobId));
        }
    }

    /**
     * 岗位当天有效版本的职位：{job 职位, jobvid 职位版本}
     */
    @Override
    public Map<String, Long> getJobHisOfPosition(Long positionId, Date date) {
        // Two lookups: the position version valid on the date gives a job id, and that job id is
        // then resolved to its own version on the same date; an empty map means no position
        // version was found.
        List<Map<String, Object>> versions = hisData(IParttimeAdminOrgExternalService.getInstance().invokeQueryPositionHis(Collections.singletonList(positionId), date));
        return versions.isEmpty() ? new HashMap<>() : getNewHisJob((Long) versions.get(0).get("job"), date);
    }

    /**
     * 标准岗位当天有效版本的职位：{job 职位, jobvid 职位版本}
     */
    @Override
    public Map<String, Long> getJobHisOfStdPosition(Long stdPositionId, Date date) {
        List<Map<String, Object>> versions = (List<Map<String, Object>>) IParttimeAdminOrgExternalService.getInstance()
                .invokeQueryStdPosition(Collections.singletonList(stdPositionId), date).get("data");
        // A null or empty version list gives an empty map, and so does a first version with no
        // job, through getNewHisJob's null check.
        return versions == null || versions.isEmpty() ? new HashMap<>() : getNewHisJob((Long) versions.get(0).get("job"), date);
    }

    /**
     * 职位当天有效的版本：{job 职位, jobvid 职位版本}
     */
    @Override
    public Map<String, Long> getNewHisJob(Long jobId, Date date) {
        // Only the first returned version is used; the result holds both keys or neither, so
        // callers can test for emptiness.
        Map<String, Long> job = new HashMap<>(4);
        if (jobId == null) {
            return job;
        }
        List<Map<String, Object>> versions = (List<Map<String, Object>>) IJobExternalService.getInstance()
                .selectJobHisInfo(Collections.singletonList(jobId), date).get("data");
        if (versions != null && !versions.isEmpty()) {
            job.put("job", (Long) versions.get(0).get("boid"));
            job.put("jobvid", (Long) versions.get(0).get("id"));
        }
        return job;
    }

    /**
     * 职位模式的单据按兼职职位、兼职部门取虚岗位填入岗位；失败时按单据id记录错误
     */
    @Override
    public void fillTheDarkPosition(DynamicObject[] bills, Map<String, Object> errors) {
        // Keyed by bill id as a string, in input order, so the same key serves the error map and
        // the lookup of each returned row.
        Map<String, DynamicObject> jobBills = new LinkedHashMap<>();
        List<Map<String, Object>> params = new ArrayList<>();
        for (DynamicObject bill : bills) {
            // Only bills whose apositiontype equals the JOB code and that have a non-zero job are
            // sent; other bills are neither changed nor given errors.
            if (!PosTypeEnum.JOB.getCode().equals(bill.getString("apositiontype")) || bill.getLong("bjob") == 0L) {
                continue;
            }
            Map<String, Object> param = new HashMap<>(4);
            param.put("billid", bill.getLong("id"));
            param.put("job", bill.getLong("bjob"));
            param.put("adminorg", bill.getLong("aadminorg"));
            params.add(param);
            // The string key matches String.valueOf on the returned billid, so a bill id of 5 is
            // found whether the service returns it as a Long or another number type.
            jobBills.put(String.valueOf(bill.getLong("id")), bill);
        }
        if (params.isEmpty()) {
            return;
        }
        String errorMsg = ResManager.loadKDString("兼职职位生成虚岗位失败", "PartimeBillServiceImpl_0", "hr-hdm-business", new Object[0]);
        try {
            Map<String, Object> result = IJobExternalService.getInstance().getDarkPositionByJob(params);
            // A failed call puts the same message under every bill that was sent, not only under
            // some of them.
            if (!Boolean.TRUE.equals(result.get("success"))) {
                LOGGER.error("fillTheDarkPosition error: {}", result);
                jobBills.keySet().forEach(billId -> errors.put(billId, errorMsg));
                return;
            }
            for (Map<String, Object> position : (List<Map<String, Object>>) result.get("data")) {
                // Each returned row's position is written into aposition of the bill whose id it
                // carries.
                jobBills.get(String.valueOf(position.get("billid"))).set("aposition", position.get("position"));
            }
        } catch (KDBizException exception) {
            LOGGER.error("fillTheDarkPosition error", exception);
            jobBills.keySet().forEach(billId -> errors.put(billId, errorMsg));
        }
    }

    /**
     * 人员离职：终止其兼职流程中的兼职申请单
     * @param request {person_id 人员}
     * @return {success, billIds 终止的单据}
     */
    @Override
    public Map<String, Object> dealQuitMessage(Map<String, Object> request) {
        // The result carries success, and then either message or billIds.
        Map<String, Object> result = new HashMap<>(4);
        Object personId = request.get("person_id");
        // A missing person fails at once, with no query and no update.
        if (personId == null) {
            result.put("success", false);
            result.put("message", ResManager.loadKDString("离职人员为空", "PartimeBillServiceImpl_1", "hr-hdm-business", new Object[0]));
            return result;
        }
        // Only this person's bills whose parttimestatus is "0" are loaded, and only id and
        // parttimestatus are fetched.
        DynamicObject[] bills = ParttimeApplyRepository.getInstance().query("id,parttimestatus",
                new QFilter[]{new QFilter("partperson.person", "=", personId), new QFilter("parttimestatus", "=", "0")}, null);
        for (DynamicObject bill : bills) {
            // 兼职流程终止
            bill.set("parttimestatus", "2");
        }
        // The update is called even when no bill matched; billIds is then an empty list.
        ParttimeApplyRepository.getInstance().update(bills);
        result.put("success", true);
        result.put("billIds", Arrays.stream(bills).map(bill -> bill.getLong("id")).collect(Collectors.toList()));
        return result;
    }

    /**
     * 取直接上级的请求参数，人员键为兼职人员
     */
    @Override
    public List<Map<String, Object>> createReqList(DynamicObject[] bills) {
        // Maps each bill to its part-time person's id, which the helper uses as the person key of
        // each request.
        Map<DynamicObject, Long> billPersons = new HashMap<>(bills.length);
        for (DynamicObject bill : bills) {
            billPersons.put(bill, bill.getLong("partperson.person"));
        }
        return DirectLeaderHelper.buildParamMap(bills, billPersons);
    }

    @Override
    public Map<Long, List<Map<String, Object>>> getLeaderByRuleFromHRPI(List<Map<String, Object>> reqList) {
        return PersonExternalService.getInstance().invokeGetSuperiorByRule(reqList);
    }

    /**
     * 撤销前校验：只可撤销已提交（B）的单据，撤销前确认
     */
    @Override
    public void beforeValidateUnSubmit(AbstractFormPlugin formPlugin, BeforeDoOperationEventArgs args, String billStatus) {
        // Any status other than "B" shows an error and cancels the operation before the confirm
        // step.
        if (!"B".equals(billStatus)) {
            formPlugin.getView().showErrorNotification(
                    ResManager.loadKDString("只可撤销单据状态为已提交的单据！", "PartimeBillServiceImpl_2", "hr-hdm-business", new Object[0]));
            args.setCancel(true);
            return;
        }
        // On the first run the operation option has no afterconfirm value, so a confirm box is
        // shown with callback key "unsubmit" and the operation is cancelled; it only proceeds on a
        // run whose option already carries afterconfirm, which this method never sets.
        FormOperate operate = (FormOperate) args.getSource();
        RefObject<String> afterConfirm = new RefObject<>();
        if (!operate.getOption().tryGetVariableValue("afterconfirm", afterConfirm)) {
            formPlugin.getView().showConfirm(ResManager.loadKDString("确认撤销选中的单据？", "PartimeBillServiceImpl_3", "hr-hdm-business", new Object[0]),
                    MessageBoxOptions.OKCancel, ConfirmTypes.Default, new ConfirmCallBackListener("unsubmit", formPlugin));
            args.setCancel(true);
        }
    }

    /**
     * 审批通过：单据状态为审批通过（C），已到生效日期的单据即生效
     */
    @Override
    public DynamicObject[] auditPassEvent(DynamicObject[] bills) {
        // Every bill is set to status C and parttimestatus "0"; a bill counts as effective when
        // its effect date is set and dayBefore(today, effectdate) is false.
        Date today = new Date();
        List<DynamicObject> effectBills = new ArrayList<>();
        for (DynamicObject bill : bills) {
            bill.set("billstatus", "C");
            bill.set("parttimestatus", "0");
            if (bill.getDate("effectdate") != null && !HRDateTimeUtils.dayBefore(today, bill.getDate("effectdate"))) {
                effectBills.add(bill);
            }
        }
        // All bills are saved before any effect message is raised, and the effect step is skipped
        // when no bill qualifies.
        ParttimeApplyRepository.getInstance().update(bills);
        if (!effectBills.isEmpty()) {
            ParttimeHPFSTemplateHandler.getInstance().saveHPFSEffectMessage(effectBills.toArray(new DynamicObject[0]));
        }
        return bills;
    }

    @Override
    public void update(DynamicObject bill) {
        ParttimeApplyRepository.getInstance().update(bill);
    }

    /**
     * 组织的负责人
     */
    @Override
    public List<Long> getOrgChargers(List<Long> orgIds) {
        // A null reply gives an empty list; distinct removes a person who is in charge of several
        // of the given orgs, keeping first-seen order.
        List<Map<String, Object>> chargers = PersonExternalService.getInstance().invokeGetMainChargeInfoByOrg(orgIds);
        if (chargers == null) {
            return new ArrayList<>();
        }
        return chargers.stream().map(charger -> (Long) charger.get("person")).distinct().collect(Collectors.toList());
    }

    /**
     * 担任各上级角色的人员，按角色
     */
    @Override
    public Map<Long, List<Long>> invokeGetSuperiorByRole(List<Long> superiors) {
        // Groups holders by workrole in first-seen order; a null reply gives an empty map, and a
        // role's list is not de-duplicated.
        List<Map<String, Object>> holders = PersonExternalService.getInstance().invokeGetSuperiorByRole(superiors);
        Map<Long, List<Long>> rolePersons = new LinkedHashMap<>();
        if (holders != null) {
            holders.forEach(holder -> rolePersons.computeIfAbsent((Long) holder.get("workrole"), key -> new ArrayList<>()).add((Long) holder.get("person.id")));
        }
        return rolePersons;
    }

    /**
     * Expects the result map itself to be present; only a missing data or hisdata level falls back
     * to an empty list.
     */
    private static List<Map<String, Object>> hisData(Map<String, Object> result) {
        Map<String, List<Map<String, Object>>> data = (Map<String, List<Map<String, Object>>>) result.get("data");
        return data == null || data.get("hisdata") == null ? new ArrayList<>() : data.get("hisdata");
    }

    /**
     * 取版本列表中第一个版本的id写入字段，无版本时不变
     */
    private static void setVid(DynamicObject bill, String field, List<Map<String, Object>> versions) {
        // A null or empty list leaves the field unchanged; otherwise the first entry's id is
        // written, whatever the list's order.
        if (versions != null && !versions.isEmpty()) {
            bill.set(field, versions.get(0).get("id"));
        }
    }
}
