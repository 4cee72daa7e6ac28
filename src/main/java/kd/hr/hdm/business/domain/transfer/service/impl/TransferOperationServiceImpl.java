/*
 * Moves transfer bills through their lifecycle: submission, applicant submission, taking effect,
 * withdrawal, rejection back to submission, and termination of a single bill or of a batch's
 * entries. Each operation first sets status codes on the in-memory bill objects, then saves them
 * through the bill service or a repository, then sends the person-change service a create or
 * termination notice. Withdrawal, rejection and both terminations also send staff termination
 * messages. The list operations save before they notify, so a failed update sends no notice.
 * handleTermination sends its notice before it saves.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.domain.transfer.repository.TransferBatchRepository;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBatchService;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillDomainService;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferOperationService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.mq.sender.TransferStaffSend;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;
import kd.hr.hdm.common.transfer.enums.TransferApproveStatusEnum;
import kd.hr.hdm.common.transfer.enums.TransferStageEnum;
import kd.hr.hdm.common.transfer.enums.WorkFlowFlagEnum;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.transfer.util.TransferPageHelperUtil;

/**
 * @Description 调配操作实现
 */
public class TransferOperationServiceImpl implements ITransferOperationService {

    private final static Log LOGGER = LogFactory.getLog(TransferBillServiceImpl.class);

    /**
     * Each bill gets transferstatus "1", a stage computed by STRINGADDONE from its current stage,
     * the first approval status for its originator and its before-main-org. After-main-org is then
     * set for the whole list before one update and one create notice. Any exception is logged and
     * thrown on to the caller; " " is returned on success.
     */
    @Override
    public String submit(List<DynamicObject> dynamicObjects) {

        try {
            LOGGER.info("Submit update result start.");
            dynamicObjects.forEach(temp -> {
                temp.set("transferstatus", "1");
                String transferstage = TransferCommonUtil.STRINGADDONE.apply(temp.getString("transferstage"));
                temp.set("transferstage", transferstage);
                // Any originator other than "1" or "2" throws here. Because the update comes after
                // this loop, one bad bill aborts the whole list and nothing is saved or notified.
                setFirstApproveStatus(temp);
                // The before-main-org is set bill by bill inside the loop, while the
                // after-main-org is set once for the whole list below; both are in place before
                // the single update.
                ITransferBillService.getInstance().setBMainOrg(temp);
            });
            ITransferBillService.getInstance().setAMainOrg(dynamicObjects);
            ITransferBillService.getInstance().update(dynamicObjects);
            LOGGER.info("Submit update result end.");

            LOGGER.info("Submit notice persontransaction change start.");
            // Submission sends the create notice only after the update has succeeded.
            ITransferPersonChangeService.getInstance().excuteBatchPersonChangeNotice(dynamicObjects,
                    PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_CREATE);
            LOGGER.info("Submit notice persontransaction change end.");
        } catch (Exception exception) {
            LOGGER.error("TransferOperationServiceImpl submit error", exception);
            throw exception;
        }
        return " ";
    }

    /**
     * Applicant submission only sets transferstatus "1" and billstatus/auditstatus "B". Unlike
     * submit, it leaves stage, approval statuses and main orgs alone and does not check the
     * originator.
     */
    @Override
    public String submitApply(List<DynamicObject> dynamicObjects) {
        try {
            // 修改单据的调配状态
            LOGGER.info("submitApply update result start.");
            dynamicObjects.forEach(temp -> {
                temp.set("transferstatus", "1");
                temp.set("billstatus", "B");
                temp.set("auditstatus", "B");
            });
            ITransferBillService.getInstance().update(dynamicObjects);
            LOGGER.info("submitApply update result end.");
            LOGGER.info("submitApply notice persontransaction change start.");
            ITransferPersonChangeService.getInstance().excuteBatchPersonChangeNotice(
                dynamicObjects, PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_CREATE);
            LOGGER.info("submitApply notice persontransaction change end.");
        } catch (Exception exception) {
            LOGGER.error("submitApply fail.", exception);
            throw exception;
        }
        return " ";
    }

    @Override
    public String submitEffect(List<DynamicObject> dynamicObjects) {
        try {
            // 修改单据的调配状态为：已生效
            LOGGER.info("submitEffect update result start.");
            // Status "4" is the value handleTermination treats as already effective, so later
            // terminations of these bills skip ending the workflow.
            dynamicObjects.forEach(temp -> {
                temp.set("transferstatus", "4");
                temp.set("billstatus", "C");
                temp.set("auditstatus", "C");
            });
            ITransferBillService.getInstance().update(dynamicObjects);
            LOGGER.info("submitEffect update result end.");
            LOGGER.info("submitEffect notice persontransaction change start.");
            // Taking effect sends the same create operation type as submission, not a separate
            // one.
            ITransferPersonChangeService.getInstance().excuteBatchPersonChangeNotice(
                dynamicObjects, PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_CREATE);
            LOGGER.info("submitEffect notice persontransaction change end.");
        } catch (Exception exception) {
            LOGGER.error("submitEffect fail.", exception);
            throw exception;
        }
        return " ";
    }

    @Override
    public String uncommitTransfer(List<DynamicObject> billDys) {
        // 修改调配单的状态
        billDys.forEach(temp -> {
            // Every bill has its workflow flag and stage reset to INIT, whatever its originator.
            temp.set("workflowflag", WorkFlowFlagEnum.INIT.getFlag());
            temp.set("transferstage", TransferStageEnum.INIT.getName());

            // Originator "1" resets the transfer-out status and "2" the transfer-in status; "3"
            // resets audit and bill status to "A" instead. A bill with any other originator keeps
            // its transferstatus but is still saved, notified and messaged.
            if ("1".equals(temp.getString("originator"))) {
                temp.set("transferoutstatus", TransferApproveStatusEnum.transferOutInit.getApproveStatus());
                temp.set("transferstatus", "0");
            } else if ("2".equals(temp.getString("originator"))) {
                temp.set("transferinstatus", TransferApproveStatusEnum.transferInInit.getApproveStatus());
                temp.set("transferstatus", "0");
            } else if ("3".equals(temp.getString("originator"))) {
                temp.set("transferstatus", "0");
                temp.set("auditstatus", "A");
                temp.set("billstatus", "A");
            }
        });
        // The save comes first, then the termination notice, then the staff message.
        ITransferBillService.getInstance().update(billDys);
        // 通知人员异动终止
        ITransferPersonChangeService.getInstance().excuteBatchPersonChangeNotice(
            billDys, PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_TERMINATIO);
        //已取消消息
        TransferStaffSend.sendStaffTerminalMsg(billDys);
        return " ";
    }

    @Override
    public String rejectToSubmitTransfer(List<DynamicObject> billDys) {
        // 修改调配单的状态
        billDys.forEach(temp -> {
            // Rejection resets workflow flag and stage like withdrawal. It then sets the same
            // statuses on every bill regardless of originator ("1", "A", "G") and leaves the
            // in/out approval statuses as they were.
            temp.set("workflowflag", WorkFlowFlagEnum.INIT.getFlag());
            temp.set("transferstage", TransferStageEnum.INIT.getName());

            temp.set("transferstatus", "1");
            temp.set("auditstatus", "A");
            temp.set("billstatus", "G");
        });
        ITransferBillService.getInstance().update(billDys);
        // 通知人员异动终止
        ITransferPersonChangeService.getInstance().excuteBatchPersonChangeNotice(
                billDys, PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_TERMINATIO);
        //已取消消息
        TransferStaffSend.sendStaffTerminalMsg(billDys);
        return "";
    }

    //设置工作流第一个节点状态
    private void setFirstApproveStatus(DynamicObject dynamicObject) {
        // Marks the first workflow node as submitted on the side that started the transfer.
        String workflowflag = dynamicObject.getString("workflowflag");
        String originator = dynamicObject.getString("originator");
        LOGGER.info("TransferBillServiceImpl setApproveStatus workflowflag :{} , originator : {}", workflowflag, originator);

        // "1" sets the transfer-out status and "2" the transfer-in status. Any other value,
        // including "3", throws KDBizException, so such bills cannot go through submit.
        if (originator.equals("1")) {
            //调出方发起
            dynamicObject.set("transferoutstatus", TransferApproveStatusEnum.transferOutSubmit.getApproveStatus());
        } else if (originator.equals("2")) {
            //调入方发起
            dynamicObject.set("transferinstatus", TransferApproveStatusEnum.transferInSubmit.getApproveStatus());
        } else {
            throw new KDBizException("get transfer originator error");
        }
    }

    @Override
    public Tuple<Boolean, String> handleTermination(Long id, IDataModel dataModel) {
        // Loads the single bill with the page query field list.
        DynamicObject dy = TransferBillRepository.getInstance().queryOne(TransferPageHelperUtil.QUERYFIELD, id);
        // A bill whose transferstatus is "2" returns success at once and is neither changed, saved
        // nor notified.
        if ("2".equals(dy.getString("transferstatus"))) {
            return Tuple.create(true, "");
        }
        // 如果不是已生效
        if (!"4".equals(dy.getString("transferstatus"))) {
            ITransferBillDomainService.getInstance().terminateWorkFlow(dy);
        }
        // With a null model, the termination reason and description keep their stored values.
        if (dataModel != null) {
            // 设置终止原因和终止说明
            dy.set("terminationreason", dataModel.getValue("terminationreason"));
            dy.set("terminationdesc", dataModel.getValue("terminationdesc"));
        }
        // Records the current user and the present time as who and when the bill was terminated.
        dy.set("terminationperson", RequestContext.get().getCurrUserId());
        dy.set("terminationtime", new Date());
        dy.set("auditstatus", "F");
        dy.set("billstatus", "F");
        dy.set("transferstatus", "3");
        // Both the transfer-in and transfer-out statuses are set to discarded, whichever side
        // started the transfer.
        dy.set("transferinstatus", TransferApproveStatusEnum.transferInDiscard.getApproveStatus());
        dy.set("transferoutstatus", TransferApproveStatusEnum.transferOutDiscard.getApproveStatus());
        // The notice goes out before the bill is saved, so a failed save still leaves the notice
        // sent.
        ITransferPersonChangeService.getInstance().excutePersonChangeNotice(dy,
                PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_TERMINATIO);
        TransferBillRepository.getInstance().update(dy);
        TransferStaffSend.sendStaffTerminalMsg(Collections.singletonList(dy));
        return Tuple.create(true, "");
    }

    @Override
    public Tuple<Boolean, String> batchHandleTermination(Long id, IDataModel dataModel) {
        // Loads the batch header together with its entryentity rows.
        DynamicObject dy = ITransferBatchService.getInstance().queryOne(TransferPageHelperUtil.BATCHQUERYFIELD, id);

        // Only a batch whose billstatus is "B" or "D" gets header billstatus "F" and has its
        // workflow ended. Any other batch keeps its header billstatus, though its entries may
        // still be terminated below.
        if ("B".equals(dy.getString("billstatus")) || "D".equals(dy.getString("billstatus"))) {
            dy.set("billstatus", "F");
            ITransferBillDomainService.getInstance().terminateWorkFlow(dy);
        }
        DynamicObjectCollection entryDyCollection = dy.getDynamicObjectCollection("entryentity");
        // The filter also updates entries as it goes. Entries already "F" are skipped. Entries
        // whose effect status is "0" or "3" are stamped as terminated and collected, and all other
        // entries stay unchanged.
        List<DynamicObject> terminateDyList = entryDyCollection.stream().filter(temp -> {
            if ("F".equals(temp.getString("entrybillstatus"))) {
                return false;
            }
            if ("0".equals(temp.getString("transfereffectstatus"))
                    || "3".equals(temp.getString("transfereffectstatus"))) {
                if (dataModel != null) {
                    // 设置终止原因和终止说明
                    temp.set("terminationreason", dataModel.getValue("terminationreason"));
                    temp.set("terminationdesc", dataModel.getValue("terminationdesc"));
                }
                temp.set("terminationperson", RequestContext.get().getCurrUserId());
                temp.set("terminationtime", new Date());
                temp.set("entryauditstatus", "F");
                temp.set("entrybillstatus", "F");
                temp.set("transferstatus", "3");
                temp.set("transferinstatus", TransferApproveStatusEnum.transferInDiscard.getApproveStatus());
                temp.set("transferoutstatus", TransferApproveStatusEnum.transferOutDiscard.getApproveStatus());
                return true;
            }
            return false;
        }).collect(Collectors.toList());

        // Counted after the first pass, so it includes entries terminated just now as well as
        // earlier ones. Example: three entries, one already "F", one with effect status "0" and
        // one with "1" give 2 of 3, so auditstatus becomes "H". An empty entry collection gives 0
        // == 0 and "F".
        List<DynamicObject> terminatedDyList = entryDyCollection.stream().filter(temp -> {
            return "F".equals(temp.getString("entrybillstatus"));
        }).collect(Collectors.toList());
        if (terminatedDyList.size() == entryDyCollection.size()) {
            dy.set("auditstatus", "F");
        } else {
            dy.set("auditstatus", "H");
        }

        // The entries are part of dy's collection, so this one update saves the header and the
        // stamped entries together.
        TransferBatchRepository.getInstance().update(dy);
        // Only the entries terminated in this call are notified and messaged, not those that were
        // already "F".
        ITransferPersonChangeService.getInstance().excuteBatchPersonChangeNotice(
                terminateDyList, PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_TERMINATIO);
        TransferStaffSend.sendStaffTerminalMsg(terminateDyList);
        return Tuple.create(true, "");
    }
}
