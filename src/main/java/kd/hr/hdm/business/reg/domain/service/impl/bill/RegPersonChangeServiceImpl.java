/*
 * Batch job that settles regularization bills that are due, then starts the effect step for bills
 * in regularized status. It loads pending bills whose effect date has passed and bills already
 * regularized whose sync status is "0". Each pending bill is checked against its employee's
 * labor-relation status: a quit employee's bill is rejected with termination info, and the others
 * become regularized. Bill updates, process-table updates and the trace log run in one
 * transaction. After the transaction block, regularized bills from both queries get sync status
 * "-1" and go to the effect service.
 */
package kd.hr.hdm.business.reg.domain.service.impl.bill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hdm.business.domain.transfer.service.impl.EffectTransferServiceImpl;
import kd.hr.hdm.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hdm.business.reg.RegProcessServiceHelper;
import kd.hr.hdm.business.reg.RegTraceServiceHelper;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegEffectService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegPersonChangeService;
import kd.hr.hdm.common.reg.constants.LabRelConstants;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;

/**
 * hr-hdm-business
 *
 * 转正生效处理服务实现类
 *
 */
public class RegPersonChangeServiceImpl implements IRegPersonChangeService {

    private static final Log logger = LogFactory.getLog(EffectTransferServiceImpl.class);

    /**
     * Both queries use this list, so bills from either query carry every property that later steps
     * read or write, such as regstatus, laborrelstatus, the term fields and syncstatus.
     */
    private static final String SELECT_FIELDS = "id,billno,org,regstatus,effectdate,regcomment,affaction,auditstatus,syncstatus,laborrelstatus,person,bemployee,"
            + "ermanfile,regbilltype,termuser,termdate,termreason,modifytime";

    /**
     * 执行转正生效
     *
     */
    @Override
    public void executeRegEffect() {
        // Declared outside the transaction block so the bills are still available to the effect
        // step after the handle closes.
        List<DynamicObject> allBills = new ArrayList<>();
        // One transaction covers all status changes. Any exception rolls it back and reaches the
        // caller, so no bill reaches the effect step in that run.
        try (TXHandle h = TX.required()) {
            try {
                // The time is read once and used as the cutoff, so any pending bill whose effect
                // date is at or before this moment is selected.
                Calendar now = Calendar.getInstance();
                // 生效日期早于等于当前日期
                QFilter effectDateFilter = new QFilter("effectdate", "<=", now.getTime());
                // 待生效
                QFilter regStatusFilter = new QFilter("regstatus", "=",
                    RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode());
                QFilter[] qFilters = {effectDateFilter, regStatusFilter};
                DynamicObject[] regBills = IRegBillService.getInstance().query(SELECT_FIELDS, qFilters);

                //扫描已转正但同步失败的数据
                QFilter syncError = new QFilter("syncstatus", "=", "0");
                QFilter regStatus = new QFilter("regstatus", "=", RegBusinessStatusEnum.ALREADY_REGED.getCode());
                // Bills from this query skip the status logic below and only join the effect step
                // at the end, because they are already in regularized status.
                DynamicObject[] regErrorBills = IRegBillService.getInstance().query(SELECT_FIELDS, new QFilter[]{syncError, regStatus});
                if(ObjectUtils.isEmpty(regErrorBills) || 0 == regErrorBills.length){
                    logger.info(getClass().getName() + "executeRegEffect : there is no syncFailed data will be executed personChange ...");
                }else {
                    // The logged count covers both the due pending bills and the already
                    // regularized bills with sync status "0".
                    logger.info(getClass().getName() + "executeRegEffect : there are " + (regBills.length + regErrorBills.length) + "  data will be executed personChange ...");
                }

                // Only pending bills are checked for labor-relation status; the sync-status-"0"
                // bills are not looked up.
                List<Long> empIds = Arrays.stream(regBills).map(temp -> temp.getLong("bemployee.id")).collect(Collectors.toList());
                Map<Long, DynamicObject> labStatusByEmpId = IPersonAboutService.getInstance().getLabStatusByEmpId(empIds);
                List<Long> empIdsOfQuitAlready = IPersonAboutService.getInstance().getIdsOfQuitAlready(labStatusByEmpId);
                // Manage-file ids are collected only for employees found to have quit, to fetch
                // their quit end dates for the termination info.
                List<Long> erManFiles = Arrays.stream(regBills)
                        .filter(temp -> empIdsOfQuitAlready.contains(temp.getLong("bemployee.id")))
                        .map(temp -> temp.getLong("ermanfile.id"))
                        .collect(Collectors.toList());
                List<Map<String, Object>> quitEffectTimeList = IPersonAboutService.getInstance().getQuitEffectTime(erManFiles);
                Map<Long, String> empIdWithEndDate = new HashMap<>();
                // Keyed by employee_id with the end date as a "yyyy-MM-dd" string; if two rows
                // share an employee, the later row overwrites the earlier one.
                quitEffectTimeList.forEach(temp -> {
                    empIdWithEndDate.put((Long) temp.get("employee_id"),
                            DateUtils.formatDate(temp.get("enddate"), "yyyy-MM-dd"));
                });

                if (!ObjectUtils.isEmpty(regBills) && 0 != regBills.length) {
                    List<Long> actionIdList = new ArrayList<>(regBills.length);
                    Arrays.stream(regBills).forEach(regBill -> {
                        long actionId = regBill.getLong("affaction.id");
                        actionIdList.add(actionId);
                    });
                    // Labor-relation statuses are fetched per affaction id up front and are read
                    // only for agreed bills whose own laborrelstatus is empty.
                    Map<Long, List<DynamicObject>> laborrelstatusMap = PersonnelChangeServiceHelper.getLaborrelstatusByAffactions(
                            actionIdList);
                    List<Long> empIds4Agree = new ArrayList<>(regBills.length);
                    List<Long> personIds4Agree = new ArrayList<>(regBills.length);
                    List<Long> empIds4Reject = new ArrayList<>();
                    List<Long> personIds4Reject = new ArrayList<>();

                    // A bill whose employee has no labor-relation record goes in neither list and
                    // keeps its pending status, so a later run's first query selects it again.
                    Arrays.stream(regBills).forEach(temp -> {
                        DynamicObject labStatus = labStatusByEmpId.get(temp.getLong("bemployee.id"));
                        if (!ObjectUtils.isEmpty(labStatus)) {
                            Long labStatusClsId = (Long) labStatus.get("labrelstatuscls_id");
                            // 已离职的人员，转正单据置为不予转正并填写终止信息
                            if (LabRelConstants.QUIT.equals(labStatusClsId)) {
                                temp.set("regstatus", RegBusinessStatusEnum.REJECT_REG.getCode());
                                temp.set("laborrelstatus", labStatus);
                                temp.set("termuser", 1L);
                                // The end date is null when no quit record was found for this
                                // employee.
                                IRegBillService.getInstance().fillTerminateInfo(temp, empIdWithEndDate.get(temp.getLong("bemployee.id")));

                                personIds4Reject.add(temp.getLong("person.id"));
                                empIds4Reject.add(temp.getLong("bemployee.id"));

                            } else {
                                temp.set("regstatus", RegBusinessStatusEnum.ALREADY_REGED.getCode());
                                // 如果来源单据劳动关系状态为空，则设置来源单据的劳动关系状态
                                Long actionId = temp.getDynamicObject("affaction").getLong("id");
                                // The bill's own value is kept when present; if the action maps to
                                // an empty list, the field is set to null.
                                if (temp.getDynamicObject("laborrelstatus") == null && laborrelstatusMap.containsKey(actionId)) {
                                    List<DynamicObject> laborrelstatus = laborrelstatusMap.get(actionId);
                                    temp.set("laborrelstatus", laborrelstatus.isEmpty() ? null : laborrelstatus.get(0));
                                }

                                personIds4Agree.add(temp.getLong("person.id"));
                                empIds4Agree.add(temp.getLong("bemployee.id"));
                            }
                        }
                    });

                    logger.info("RegPersonChangeServiceImpl executeRegEffect start sync process and trace ... ");
                    // All pending bills are saved in one call, including those left unchanged,
                    // before the process tables are updated.
                    IRegBillService.getInstance().update(regBills);

                    //更新个人信息流程服务表
                    RegProcessServiceHelper.updateWhenRegBatch(empIds4Agree, personIds4Agree, false, RegBusinessStatusEnum.ALREADY_REGED.getCode(), null);
                    RegProcessServiceHelper.updateWhenRegBatch(empIds4Reject, personIds4Reject, false, RegBusinessStatusEnum.REJECT_REG.getCode(), null);
                    //写入轨迹表
                    RegTraceServiceHelper.logBatchRegular(empIds4Reject, personIds4Reject, 1L, "1080");
                } else {
                    logger.info(getClass().getName() + "executeRegEffect : there is no normal data will be executed personChange ...");
                }
                // Both arrays are kept whole here; the regularized-status filter below decides
                // which bills reach the effect step.
                allBills.addAll(Arrays.asList(regBills));
                allBills.addAll(Arrays.asList(regErrorBills));
            } catch (Exception error) {
                logger.error("RegPersonChangeServiceImpl.executeRegEffect(..) error:" + error.getMessage());
                h.markRollback();
                throw error;
            }
        }
        if (HRCollUtil.isEmpty(allBills)) {
            logger.info(new Date()+"no regBill will effect reg_status");
        } else {
            // Rejected bills and bills still pending are dropped here, while the sync-status-"0"
            // bills stay in, since they already hold regularized status.
            List<DynamicObject> effectRegList = allBills.stream().filter(temp -> RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(temp.getString("regstatus"))).collect(Collectors.toList());
            // The sync status is changed before the effect call and outside the transaction, so
            // this change does not depend on the effect call succeeding.
            IRegBillService.getInstance().updateSyncStatus(effectRegList, "-1");
            //转正生效
            IRegEffectService.getInstance().effectReg(effectRegList);
            logger.info("reg effect schedule job end:" + effectRegList.size());
        }
    }
}
