/*
 * Handles the quit and quit-revoke events for registration data. executePersonQuit checks the
 * input map and looks up the employee's latest registration bill. With no bill it marks the
 * registration process as rejected; with a bill it abandons the bill, terminates its workflow
 * where needed, fills termination info and syncs process and trace, each branch in its own new
 * transaction, and it calls IRegEffectService.updateReg on success. executePersonQuitRevoke finds
 * the latest bill per employee, resets eligible rejected bills to WAIT_REG, then resets process
 * rows, trace rows and trial period data. Failures inside the main try come back through the
 * success and msg keys of the returned map.
 */
package kd.hr.hdm.business.application.reg.service.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.application.reg.service.IRegBillServiceForQuit;
import kd.hr.hdm.business.mq.sender.RegMQHelper;
import kd.hr.hdm.business.reg.RegTraceServiceHelper;
import kd.hr.hdm.business.reg.domain.repository.database.RegTraceRepository;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegEffectService;
import kd.hr.hdm.business.repository.RegApplyRepository;
import kd.hr.hdm.business.repository.RegProcessRepository;
import kd.hr.hdm.common.reg.constants.TrialPeriodResultConstants;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;
import kd.hr.hdm.common.reg.enums.RegNewAuditStatusEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;

/**
 * 离职登记接口
 */
public class RegBillServiceForQuitImpl implements IRegBillServiceForQuit {

    private static final Log LOGGER = LogFactory.getLog(RegBillServiceForQuitImpl.class);

    /**
     * Keys read from the caller's input map; SUCCESS and MSG are the keys of the returned result
     * map.
     */
    private static final String EMPLOYEE_ID = "employee_id";

    private static final String EMPLOYEE_IDS = "employee_ids";

    private static final String ALABORRELSTATUS_ID = "alaborrelstatus_id";

    private static final String DEPEMP_ID = "depemp_id";

    private static final String PERSON_ID = "person_id";
    private static final String ERMANFILE_ID = "ermanfile_id";
    private static final String SUCCESS = "success";
    private static final String MSG = "msg";
    private static final String CONTRACT_ENDDATE = "contractenddate";

    /**
     * Columns loaded for registration bills by both the quit and revoke paths; bemployee is needed
     * for the bemployee.id lookups and modifytime for the newest-first ordering.
     */
    private static final String selectProperties = "id,billno,person,bemployee,ermanfile,regbilltype,regstatus,billstatus,auditstatus,laborrelstatus,affaction,"
            + "effectdate,preactualdate,termuser,termdate,termreason,modifytime";

    @Override
    public Map<String, Object> executePersonQuit(Map<String, Object> personQuitMessage) {

        LOGGER.info("quit application invoke the service param:{}", personQuitMessage);

        Map<String, Object> responseMap = new HashMap<>();

        Object employeeId = personQuitMessage.get(EMPLOYEE_ID);
        Object labStatusId = personQuitMessage.get(ALABORRELSTATUS_ID);
        Object contractEndDate = personQuitMessage.get(CONTRACT_ENDDATE);
        Object depEmpId = personQuitMessage.get(DEPEMP_ID);
        Object personId = personQuitMessage.get(PERSON_ID);
        // If any of the five required values is empty, the method stops here with success=false
        // and nothing is queried or changed.
        if(ObjectUtils.isEmpty(employeeId)||ObjectUtils.isEmpty(labStatusId)||ObjectUtils.isEmpty(contractEndDate)||
                ObjectUtils.isEmpty(depEmpId)||ObjectUtils.isEmpty(personId)
        ){
            responseMap.put(SUCCESS, false);
            responseMap.put(MSG, "Key information missed,please check the input params of employee_id,alaborrelstatus_id,contractenddate,depemp_id,person_id");
            return responseMap;
        }
        // The newest bill of the employee decides the path; this query sits outside the try, so an
        // exception from it reaches the caller instead of becoming a failure map.
        DynamicObject regBill = queryBillObjByEmpId(employeeId);
        try {
            // The Long and Date casts below are inside the try, so a value of another type ends as
            // success=false rather than escaping.
            if(ObjectUtils.isEmpty(regBill)){
                // The no-bill path returns a map without a success key when the employee has no
                // probation or the trial period status is already ALREADY_REGED or REJECT_REG.
                responseMap=updateRegStatusWhenNoBill((Long)employeeId,(Long)personId);
            }else{
                responseMap=updateRegStatusWhenHaveBill(regBill, (Long)labStatusId, (Date)contractEndDate);
                // updateReg runs only after the bill transaction has closed without rollback, so
                // it is not part of that transaction; if it throws, the response is overwritten
                // with a failure while the bill changes were already made.
                if(true==(boolean)responseMap.get(SUCCESS)){
                    IRegEffectService.getInstance().updateReg(regBill);
                }
            }
        } catch (Exception e) {
            responseMap.put(SUCCESS, false);
            responseMap.put(MSG, "execute occur error when update reg status for the person ... ");
            LOGGER.error("execute occur error when update reg status:",e);
        }
        return responseMap;

    }

    @Override
    public Map<String, Object> executePersonQuitRevoke(Map<String, Object> personQuitRevokeMessage) {
        LOGGER.info("quit revoke operate invoke the service param:{}", personQuitRevokeMessage);
        Map<String, Object> responseMap = new HashMap<>();
        Object employeeIds = personQuitRevokeMessage.get(EMPLOYEE_IDS);
        if(ObjectUtils.isEmpty(employeeIds)){
            responseMap.put(SUCCESS, false);
            responseMap.put(MSG, "Key information missed,please check the input params of employee_ids");
            return responseMap;
        }
        // A value that is not a List fails this cast outside the try and reaches the caller.
        List<Long> employeeIdList = (List<Long>)employeeIds;
        // Bills for all given employees are loaded newest first, which the merge below relies on.
        DynamicObject[] dys = RegApplyRepository.getRepository().query(
                selectProperties,new QFilter[]{new QFilter("bemployee","in",employeeIdList)},"modifytime desc");
        try {
            if(dys!=null&&dys.length>=1){
                // The merge keeps the first bill seen per employee, so with newest-first order
                // each employee maps to the latest bill; for example, two bills of employee 7
                // modified at times 5 and 3 leave only the time-5 bill.
                Map<Long, DynamicObject> regBillMap = Arrays.stream(dys).collect(
                        Collectors.toMap(dy -> dy.getLong("bemployee.id"), dy -> dy, (oldV, newV) -> oldV));
                List<Long> noBillEmployeeIds = new ArrayList<>();
                List<DynamicObject> updateBills = new ArrayList<>();
                for (Long employeeId : employeeIdList) {
                    DynamicObject regBill = regBillMap.get(employeeId);
                    // Employees without any bill are collected for the process-only revoke path.
                    if(regBill==null){
                        noBillEmployeeIds.add(employeeId);
                        continue;
                    }
                    String billStatus = regBill.getString("billstatus");
                    String regStatus = regBill.getString("regstatus");
                    String auditStatus = regBill.getString("auditstatus");
                    // Only a bill whose regstatus is REJECT_REG is reset, and one that is also
                    // APPROVEPASSED with audit CHECKED keeps its rejection; employees skipped here
                    // get no process or trial period reset either.
                    if((RegBillStatusEnum.APPROVEPASSED.getCode().equals(billStatus)&&RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus))||
                            (RegBillStatusEnum.APPROVEPASSED.getCode().equals(billStatus)&&RegNewAuditStatusEnum.CHECKED.getCode().equals(auditStatus)&&RegBusinessStatusEnum.REJECT_REG.getCode().equals(regStatus))||
                                    !RegBusinessStatusEnum.REJECT_REG.getCode().equals(regStatus)){
                        continue;
                    }
                    // The new status exists only in memory until quitRevokeWhenHaveBill writes it.
                    regBill.set("regstatus",RegBusinessStatusEnum.WAIT_REG.getCode());
                    updateBills.add(regBill);
                }
                if(noBillEmployeeIds.size()>0) {
                    quitRevokeWhenNoBill(noBillEmployeeIds);
                }
                if(updateBills.size()>0){
                    quitRevokeWhenHaveBill(updateBills);
                }

            }else{
                // With no bills at all, every requested employee goes through the process-only
                // path.
                quitRevokeWhenNoBill(employeeIdList);
            }

        } catch (Exception e) {
            // This method opens no transaction of its own, so writes made before the failure are
            // not rolled back here.
            LOGGER.error("executePersonQuitRevoke error:",e);
            responseMap.put(SUCCESS, false);
            responseMap.put(MSG, "executePersonQuitRevoke error");
            return responseMap;
        }
        // Success is also reported when every bill was skipped and nothing was written.
        responseMap.put(SUCCESS, true);
        return responseMap;
    }
    /**
     * Saves the reset bills first, then resets the process, trace and trial period data of the
     * same employees, taken from each bill's bemployee.
     */
    private void quitRevokeWhenHaveBill(List<DynamicObject> updateBills){
        IRegBillService.getInstance().update(updateBills.toArray(new DynamicObject[0]));
        List<Long> employeeIds = updateBills.stream().map(bill -> bill.getLong("bemployee.id")).collect(Collectors.toList());
        updateRegProcessByQuitRevoke(employeeIds);
    }


    private void quitRevokeWhenNoBill(List<Long> employeeIds) {
        // 根据employeeId
        // 更新登记过程表数据 登记状态
        updateRegProcessByQuitRevoke(employeeIds);
    }

    /**
     * Shared reset step for both revoke paths: each process row of the employees goes back to
     * WAIT_REG with its trial period result cleared.
     */
    private void updateRegProcessByQuitRevoke(List<Long> employeeIds) {
        DynamicObject[] regProcessArr = RegProcessRepository.getRepository().query("bemployee,regstatus,trialperiodrst",new QFilter[]{
                new QFilter("bemployee","in",employeeIds)
        });
        // With no process rows the method returns here, so the trace deletion and trial period
        // reset below are skipped too.
        if(regProcessArr==null||regProcessArr.length<1){
            return;
        }
        Arrays.stream(regProcessArr).forEach(regProcess->{
            regProcess.set("regstatus",RegBusinessStatusEnum.WAIT_REG.getCode());
            //试用期结果
            regProcess.set("trialperiodrst",null);
        });
        RegProcessRepository.getRepository().update(regProcessArr);

        // Deletes the trace rows of type "2010" for these employees, the same type that
        // syncRegTrace writes on the no-bill quit path.
        QFilter employeeFilter = new QFilter("bemployee","in",employeeIds);
        employeeFilter.and(new QFilter("type","=","2010"));

        RegTraceRepository.getInstance().deleteByFilter(new QFilter[]{employeeFilter});
        syncPersonGenericData(employeeIds);
    }

    /**
     * Changes are saved through reviseVersionBatch, and each of the two record kinds is written
     * only when its query returns rows.
     */
    private void syncPersonGenericData(List<Long> employeeIds) {
        //更新员工关联的试用期记录表数据
        DynamicObject[] trialPeriods = IPersonAboutService.getInstance().queryTrialPeriodByEmployeeId(employeeIds);
        if (trialPeriods != null && trialPeriods.length > 0) {
            Arrays.stream(trialPeriods).forEach(trialPeriod -> {
                trialPeriod.set("regstatus", RegBusinessStatusEnum.WAIT_REG.getCode());
                trialPeriod.set("trialperiodrst", null);
                trialPeriod.set("number", null);
            });
            IPersonAboutService.getInstance().reviseVersionBatch(Lists.newArrayList(trialPeriods));
        }

        //更新员工关联的本次试用期结果记录表
        DynamicObject[] trialPeriodRsts = IPersonAboutService.getInstance().queryTrialPeriodRstByEmployeeId(employeeIds);
        if (trialPeriodRsts != null && trialPeriodRsts.length > 0) {
            Arrays.stream(trialPeriodRsts).forEach(trialPeriodRst -> {
                trialPeriodRst.set("probationrst", null);
            });
            IPersonAboutService.getInstance().reviseVersionBatch(Lists.newArrayList(trialPeriodRsts));
        }

    }

    private Map<String, Object> updateRegStatusWhenNoBill(long employeeId,long personId) {
        // 通过员工ID 获取 人员任职经历ID
        Map<Long, Long> ermanFileIdMap = (Map<Long, Long>) HRMServiceHelper.invokeHRService(
                "hspm", "IHSPMService", "getErmanFileIdByEmployeeId",
                new Object[]{Collections.singletonList(employeeId), true});
        if (ermanFileIdMap!=null && ermanFileIdMap.size()>=1) {
            Map<String, Object> responseMap = new HashMap<>();
            // A new transaction covers the process save and the trace write; any exception inside,
            // including a missing isprobation value, rolls both back.
            TXHandle txHandle = TX.requiresNew();
            try {
                // 判断员工是否存在试用期
                List<Map<String, Object>> mapList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                        "hrpi", "IHRPIEmployeeService", "listBatchPropEmployeeAttachs",
                        new Object[]{Collections.singletonList(employeeId), "isprobation","hrpi_empentrel"});
                if (CollectionUtils.isEmpty(mapList)) {
                    throw new KDBizException(
                            "query empty result through invoke 'listBatchPropEmployeeAttachs' by empId " + employeeId);
                }
                // A null isprobation fails this unboxing cast and is handled by the catch below as
                // a failure.
                boolean haveProbation =(boolean) mapList.get(0).get("isprobation");
                LOGGER.info("is haveProbation " + haveProbation);
                // Without probation nothing is written and the returned map stays empty.
                if(haveProbation){
                    // 查询员工试用期记录的登记状态,为1040或1050时不进行后续处理
                    List<Map<String, Object>> trialPeriodList = (List<Map<String, Object>>)HRMServiceHelper.invokeHRMPService("hrpi",
                            "IHRPIEmployeeService","listEmployeeAttachs", new Object[] { employeeId, "hrpi_trialperiod"});
                    if (CollectionUtils.isEmpty(trialPeriodList)) {
                        throw new KDBizException("query trialPeriod empty result through invoke 'listBatchPropEmployeeAttachs' by empId " + employeeId);
                    }
                    // Only the first trial period row is checked.
                    String regStatus = String.valueOf(trialPeriodList.get(0).get("regstatus"));
                    if(!RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)&&!RegBusinessStatusEnum.REJECT_REG.getCode().equals(regStatus)) {
                        // An existing process row is reused; otherwise a new one is created with
                        // person and employee taken from the input.
                        DynamicObject process = RegProcessRepository.getRepository()
                                .queryOne("bemployee,person,regstatus,trialperiodrst", new QFilter[]{new QFilter("bemployee", "=", employeeId)});
                        if (ObjectUtils.isEmpty(process)) {
                            process = RegProcessRepository.getRepository().generateEmptyDynamicObject();
                            process.set("person", personId);
                            process.set("bemployee", employeeId);
                        }
                        process.set("regstatus", RegBusinessStatusEnum.REJECT_REG.getCode());
                        process.set("trialperiodrst", TrialPeriodResultConstants.REG_NOT_PASS);
                        RegProcessRepository.getRepository().saveOne(process);
                        // Writes a trace of type "2010" for the employee, which the revoke path
                        // later deletes.
                        syncRegTrace(employeeId, personId);
                        responseMap.put(SUCCESS, true);
                        responseMap.put(MSG, "There is no data need to be execute ... ");
                    }
                }
            } catch (Exception e) {
                LOGGER.error("updateRegStatusWhenNoBill error:",e);
                txHandle.setRollback(true);
                responseMap.put(SUCCESS, false);
                responseMap.put(MSG, "update reg status fail");
            } finally {
                // Closing the transaction before the MQ send below means the message for the
                // employee's ermanfile id goes out only after the writes finish and only when
                // success is true.
                txHandle.close();
            }
            // 成功才进行异步
            if (responseMap.get(SUCCESS) != null && (Boolean) responseMap.get(SUCCESS)) {
                // 添加MQ消息
                RegMQHelper.getInstance().syncProcessStatus(ermanFileIdMap.get(employeeId),true,false);
            }
            return responseMap;

        }
        // Reached when the ermanfile lookup returns null or an empty map; executePersonQuit's
        // catch turns this into success=false.
        throw new KDBizException("query empty result through invoke 'getErmanFileIdByEmployeeId' by employeeId " + employeeId);
    }

    /**
     * The map starts as success=true, so the early returns below report success without writing
     * the bill.
     */
    private Map<String, Object> updateRegStatusWhenHaveBill(DynamicObject regBill,long labStatusId,Date contractEndDate) {
        Map<String, Object> responseMap = new HashMap<>();
        responseMap.put(SUCCESS, true);
        responseMap.put(MSG, " ");
        TXHandle txHandle = TX.requiresNew();
        //根据员工ID 存在登记
        //1 已登记或登记不通过时直接返回
        //2 如果驳回或者废弃  则 同步登记过程为登记不通过 返回
        //3 更新劳动状态、审核状态置为废弃、登记状态置为登记不通过,必要时单据状态置为废弃并终止流程
        //4 填充终止信息,同步登记过程与轨迹,更新单据
        try {
            String billStatus = regBill.getString("billstatus");
            String regStatus = regBill.getString("regstatus");
            if(RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)){
                return responseMap;
            }
            if(RegBusinessStatusEnum.REJECT_REG.getCode().equals(regStatus)){
                return responseMap;
            }
            // A rejected or abandoned bill only has its process synced to REJECT_REG; the bill
            // itself is not updated.
            if(RegBillStatusEnum.APPROVEREJECTED.getCode().equals(billStatus)||RegBillStatusEnum.ABANDONED.getCode().equals(billStatus)){
                IRegBillService.getInstance().syncRegProcess(regBill, RegBusinessStatusEnum.REJECT_REG.getCode());
                return responseMap;
            }
            //更新劳动状态
            regBill.set("laborrelstatus",labStatusId);
            //更新审核状态 废弃
            regBill.set("auditstatus", RegNewAuditStatusEnum.ABANDONED.getCode());
            //更新登记状态 登记不通过
            regBill.set("regstatus",RegBusinessStatusEnum.REJECT_REG.getCode());

            // The bill status becomes ABANDONED unless the bill is both APPROVEPASSED and
            // REG_PENDINGTOBEVALID; for example, an APPROVEPASSED bill with any other regstatus is
            // still abandoned.
            if(!RegBillStatusEnum.APPROVEPASSED.getCode().equals(billStatus)||!RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode().equals(regStatus)){
                // 除审批通过且待生效的单据外,单据状态更新为废弃
                regBill.set("billstatus", RegBillStatusEnum.ABANDONED.getCode());
            }
            // For ALREADYSUBMIT, WAITRESUBMIT or APPROVING bills, or any bill in
            // REG_PENDINGTOBEVALID, the person cross data is updated with code "1040" and the
            // workflow is terminated.
            if(RegBillStatusEnum.ALREADYSUBMIT.getCode().equals(billStatus)||RegBillStatusEnum.WAITRESUBMIT.getCode().equals(billStatus)||
                    RegBillStatusEnum.APPROVING.getCode().equals(billStatus)||RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode().equals(regStatus)){
                // 取消登记人员生效的跨表数据
                IPersonAboutService.getInstance().doUpdatePersonCrossData(regBill,"1040");
                // 终止单据流程
                IRegBillService.getInstance().terminateWorkFlow(regBill.getPkValue());
            }
            if(RegBillStatusEnum.ALREADYSUBMIT.getCode().equals(billStatus)||RegBillStatusEnum.WAITRESUBMIT.getCode().equals(billStatus)||
                    RegBillStatusEnum.APPROVING.getCode().equals(billStatus)){
                // 终止单据流程
                IRegBillService.getInstance().terminateWorkFlow(regBill.getPkValue());
            }
            //更新终止人
            regBill.set("termuser",1L);
            //更新终止日期
            String endDate=DateUtils.formatDate(contractEndDate,"yyyy-MM-dd");
            // fillTerminateInfo receives the contract end date as a yyyy-MM-dd string; the process
            // sync, the "1080" trace and the bill update follow in the same transaction.
            IRegBillService.getInstance().fillTerminateInfo(regBill,endDate);
            // 同步登记过程数据
            IRegBillService.getInstance().syncRegProcess(regBill, RegBusinessStatusEnum.REJECT_REG.getCode());
            // 同步登记轨迹
            IRegBillService.getInstance().syncRegTrace(Collections.singletonList(regBill),"1080",1L);
            // 更新登记表数据
            IRegBillService.getInstance().update(regBill);
        } catch (Exception e) {
            // On any exception the whole transaction is rolled back and success=false; regBill
            // still holds its in-memory changes, but executePersonQuit then skips updateReg.
            LOGGER.error("updateRegStatusWhenHaveBill error:",e);
            txHandle.setRollback(true);
            responseMap.put(SUCCESS, false);
            responseMap.put(MSG, "update reg status fail");

        } finally {
            txHandle.close();
        }
        return responseMap;
    }

    /**
     * Logs one regular trace record for a single employee and person with type "2010".
     */
    private void syncRegTrace(Long employeeId,Long personId){
        List<Long> empIds = Collections.singletonList(employeeId);
        List<Long> personIds = Collections.singletonList(personId);
        RegTraceServiceHelper.logBatchRegular(
                empIds, personIds, 1L, "2010");
    }

    /**
     * Returns the most recently modified bill of the employee; the caller treats an empty result
     * as the no-bill case.
     */
    private DynamicObject queryBillObjByEmpId(Object empId) {
        QFilter filter = new QFilter("bemployee", "=", empId);
        String orderBy = "modifytime desc";
        //取bemployee最新的一张单据
        return RegApplyRepository.getRepository().queryOne(selectProperties, new QFilter[]{filter}, orderBy);
    }
}
