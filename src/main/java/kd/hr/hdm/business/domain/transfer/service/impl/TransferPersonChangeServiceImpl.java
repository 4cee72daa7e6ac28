/*
 * Drives the personnel-change side of a transfer: cross validation against other processes,
 * notices, effecting the change and writing its outcome back, and closing a batch bill once all
 * its bills have ended. Cross validation builds one parameter map per bill from billno,
 * affaction_id, realitydate, person_id, bemployee_id, bcmp_id and bdepemp_id. It then records the
 * first blocking process as a message on that bill. Effecting a change either hands the bill to
 * TransferHPFSTemplatePropertyHandler, or sets transfereffectstatus to 1 and sends an
 * acknowledgement; the fail and success write-backs later set it to 3 or 2.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.handler.TransferHPFSTemplatePropertyHandler;
import kd.hr.hdm.business.domain.transfer.repository.TransferBatchRepository;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.domain.transfer.service.external.PersonalChangeExternalService;
import kd.hr.hdm.business.mq.sender.TransferAckPersonChangeSend;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;
import kd.hr.hdm.common.transfer.enums.TransferCrossVerifyEnum;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;
import kd.hr.hdm.common.transfer.util.TransferPageHelperUtil;

/**
 * 调动人事异动服务实现：通知、生效及其结果、交叉验证
 * <p>
 * 同步结果（transfereffectstatus）：0未同步，1同步中，2同步成功，3同步失败
 */
public class TransferPersonChangeServiceImpl implements ITransferPersonChangeService {

    private static final Log LOGGER = LogFactory.getLog(TransferPersonChangeServiceImpl.class);

    /**
     * One result key serves both the call-failure message and the blocking-process message in the
     * validator context.
     */
    private static final String CROSS_VALIDATE_KEY = "excutePersonChangeCrossValidate";

    @Override
    public void excutePersonChangeCrossValidate(DataDiv dataDiv) {
        // The single-bill form reuses the batch path, so even one bill goes through the batch
        // service call.
        excuteBatchPersonChangeCrossValidate(Collections.singletonList(dataDiv));
    }

    /**
     * 与同一部门任职的其他流程冲突的单据，在其校验上下文中记录阻断信息
     */
    @Override
    public void excuteBatchPersonChangeCrossValidate(List<DataDiv> dataDivs) {
        // Parameters are built in list order before any call, so a bill with a null realitydate
        // aborts the whole batch. Results are matched back by bdepemp id rather than by position,
        // so two bills sharing a department-employment id see the same processes.
        List<Map<String, Object>> params = dataDivs.stream().map(dataDiv -> buildCrossValidateParam(dataDiv.getDynamicObject()))
                .collect(Collectors.toList());
        Map<String, Object> result = PersonalChangeExternalService.getInstance().invokerBatchPerChgCrossValidate(params);
        // Anything other than Boolean.TRUE counts as failure, including a missing entry, null, or
        // the string true. In that case every bill in the batch receives the same call-failure
        // message, and no data is read.
        if (!Boolean.TRUE.equals(result.get("success"))) {
            LOGGER.error("excuteBatchPersonChangeCrossValidate fail, the result is :[{}]", result);
            dataDivs.forEach(dataDiv -> dataDiv.getValidatorContext().setResult(CROSS_VALIDATE_KEY, ResManager.loadKDString(
                    "人事异动交叉验证调用异常，请联系管理员。", "TransferPersonChangeServiceImpl_0", "hr-hdm-business", new Object[0])));
            return;
        }
        Map<Long, List<Map<String, Object>>> crossResult = (Map<Long, List<Map<String, Object>>>) result.get("data");
        dataDivs.forEach(dataDiv -> {
            DynamicObject transferBill = dataDiv.getDynamicObject();
            // A bill whose bdepemp id has no entry gets an empty list and passes. A process blocks
            // unless crossValidRes is exactly the string 0, so null or a numeric 0 also blocks.
            // Only the first blocking process is reported: for results 0, 1, 2 the second entry is
            // used.
            crossResult.getOrDefault(transferBill.getLong("bdepemp.id"), Collections.emptyList()).stream()
                    .filter(process -> !"0".equals(process.get("crossValidRes"))).findFirst()
                    .ifPresent(process -> dataDiv.getValidatorContext().setResult(CROSS_VALIDATE_KEY, crossMessage(transferBill, process)));
        });
    }

    @Override
    public void excutePersonChangeNotice(DynamicObject transferBill, PersonChangeOperateTypeEnum operateType) {
        TransferAckPersonChangeSend.sendNoticePersonChangeMsg(transferBill, operateType.getCode());
    }

    @Override
    public void excuteBatchPersonChangeNotice(List<DynamicObject> transferBills, PersonChangeOperateTypeEnum operateType) {
        // Sends one notice per bill in list order; forEach does not catch, so an exception from
        // one send skips the bills after it.
        transferBills.forEach(transferBill -> excutePersonChangeNotice(transferBill, operateType));
    }

    /**
     * 新变动动作：经调动人员变动模板生效，结果由模板回调写回；
     * 旧变动动作：单据置为同步中，并发送人事异动确认消息，结果经回调写回
     */
    @Override
    public void excutePersonChangeEffect(Long billId, PersonChangeOperateTypeEnum operateType) {
        // Loads the shared query field list plus the scope, location, org and job fields named
        // here, so both effect paths below work from this one object.
        DynamicObject transferBill = TransferBillRepository.getInstance().queryOne(TransferPageHelperUtil.QUERYFIELD
                + ",bmanagescope,amanagescope,bbaselocation,abaselocation,arealitybaselocation,aempgroup,aaffiliateorg,ajoborg,ajobscm,"
                + "ajobfamily,ajobclass,ajobseq,ajobgradescm,ajobgrade,ajoblevelscm,ajoblevel,aevaluationjob,ermanfile.cmpemp", billId);
        // This path leaves transfereffectstatus unchanged; only the older path below marks the
        // bill as syncing.
        if (transferBill.getBoolean("affaction.isnewchgaction")) {
            TransferHPFSTemplatePropertyHandler.getInstance().saveHPFSEffectMessage(new DynamicObject[]{transferBill});
            return;
        }
        // The status is saved as 1 before the message is sent, so a callback for this bill finds
        // it already syncing. If the send throws, the bill stays at 1 and no message goes out.
        transferBill.set("transfereffectstatus", "1");
        TransferBillRepository.getInstance().update(transferBill);
        TransferAckPersonChangeSend.sendAckPersonChangeMsg(transferBill, operateType.getCode());
    }

    @Override
    public void excutePersonChangeEffectFail(Long billId) {
        // Only transfereffectstatus is loaded and set. Unlike the success write-back,
        // transferstatus is not touched, so a failed sync keeps the bill's current transfer
        // status.
        DynamicObject transferBill = TransferBillRepository.getInstance().queryOne("transfereffectstatus", billId);
        transferBill.set("transfereffectstatus", "3");
        TransferBillRepository.getInstance().update(transferBill);
    }

    @Override
    public void excutePersonChangeEffectSuccess(Long billId) {
        DynamicObject transferBill = TransferBillRepository.getInstance().queryOne("transfereffectstatus,transferstatus", billId);
        // The sync result and the finished transfer status are saved in one update. This method
        // does not call updateBatchTransferBillStatus.
        transferBill.set("transfereffectstatus", "2");
        transferBill.set("transferstatus", TransferStatusEnum.TRANSFER_FINISH.getStatus());
        TransferBillRepository.getInstance().update(transferBill);
    }

    /**
     * 单张单据的人事异动交叉验证
     *
     * @return {key: 验证结果编码（999调用异常，1不通过，2通过）, info: 提示信息}
     */
    @Override
    public Map<String, Object> excutePerChgCrossValidate(DynamicObject transferBill, TransferCrossVerifyEnum verifyEnum) {
        Map<String, Object> param = buildCrossValidateParam(transferBill);
        // Unlike the batch path, the single call adds verifyType, set to the enum's name().
        param.put("verifyType", verifyEnum.name());
        Map<String, Object> result = PersonalChangeExternalService.getInstance().invokerPerChgCrossValidate(param);
        Map<String, Object> crossResult = new HashMap<>(4);
        if (!Boolean.TRUE.equals(result.get("success"))) {
            crossResult.put("key", "999");
            crossResult.put("info", ResManager.loadKDString("人事异动交叉验证调用异常，请联系管理员。", "TransferPersonChangeServiceImpl_0",
                    "hr-hdm-business", new Object[0]));
            return crossResult;
        }
        // Here data is a flat list rather than a map keyed by department-employment id, but the
        // same first-non-0 rule applies. Entries 0, 0 give key 2 with empty info; entries 0, 1
        // give key 1 with the second entry's message.
        Optional<Map<String, Object>> blocking = ((List<Map<String, Object>>) result.get("data")).stream()
                .filter(process -> !"0".equals(process.get("crossValidRes"))).findFirst();
        crossResult.put("key", blocking.isPresent() ? "1" : "2");
        crossResult.put("info", blocking.map(process -> crossMessage(transferBill, process)).orElse(""));
        return crossResult;
    }

    /**
     * Placeholder {1}, the actionName, appears three times in the message. effectTime must arrive
     * as a Long of epoch milliseconds, because it is cast and wrapped in a Date that is formatted
     * as yyyy-MM-dd; any other numeric type throws ClassCastException.
     */
    private static String crossMessage(DynamicObject transferBill, Map<String, Object> process) {
        return MessageFormat.format(ResManager.loadKDString("{0}已处于{1}流程中，{1}日期为{2}，{1}单据编号为{3}。", "TransferPersonChangeServiceImpl_1",
                "hr-hdm-business", new Object[0]), transferBill.getString("person.name"), process.get("actionName"),
                HRDateTimeUtils.format(new Date((Long) process.get("effectTime")), "yyyy-MM-dd"), process.get("billNo"));
    }

    /**
     * 批量调动单的调动单均已完成或终止时，批量调动单审批状态置为处理完成
     */
    @Override
    public void updateBatchTransferBillStatus(DynamicObject transferBill) {
        long batchId = transferBill.getLong("mid.id");
        // A bill that is not part of a batch has mid.id 0, and there is nothing to close.
        if (batchId == 0L) {
            return;
        }
        List<String> endStatus = Arrays.asList(TransferStatusEnum.TRANSFER_FINISH.getStatus(), TransferStatusEnum.TRANSFER_TERM.getStatus());
        // Re-reads every bill of the batch from storage, so the current bill's new status must
        // already be saved, or it is judged by its old value. If the query finds no bills,
        // allMatch on an empty stream is true and the batch is closed anyway.
        boolean allEnded = Arrays.stream(TransferBillRepository.getInstance().query("transferstatus", new QFilter("mid", "=", batchId).toArray()))
                .allMatch(bill -> endStatus.contains(bill.getString("transferstatus")));
        if (allEnded) {
            DynamicObject batchBill = TransferBatchRepository.getInstance().queryOne("auditstatus", batchId);
            // The approval status is set to H without checking its current value, so calling this
            // again on an ended batch simply rewrites it.
            batchBill.set("auditstatus", "H");
            TransferBatchRepository.getInstance().update(batchBill);
        }
    }

    private Map<String, Object> buildCrossValidateParam(DynamicObject transferBill) {
        Map<String, Object> param = new HashMap<>(8);
        param.put("billNo", transferBill.getString("billno"));
        param.put("actionId", transferBill.getString("affaction_id"));
        // getTime needs realitydate to be set; a null date throws NullPointerException here.
        param.put("effectTime", transferBill.getDate("realitydate").getTime());
        param.put("personId", transferBill.getString("person_id"));
        param.put("employeeId", transferBill.getString("bemployee_id"));
        param.put("managingScopeId", transferBill.getString("bcmp_id"));
        // Sent as a string, while excuteBatchPersonChangeCrossValidate matches results using
        // bdepemp.id read as a long.
        param.put("depEmpId", transferBill.getString("bdepemp_id"));
        return param;
    }
}
