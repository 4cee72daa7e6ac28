/*
 * Reverts a batch transfer and its entry bills to an unsubmitted draft, then saves the entries and
 * tells other parts of the system. The header gets billstatus and auditstatus A and issubmit 0,
 * and the entries are reset. The whole entry list is then saved, passed to the person change
 * notice with the termination operate type, and sent as a staff terminal message.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.IBatchTransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.mq.sender.TransferStaffSend;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;

/**
 * hdm-调配管理-人员调动主档操作
 *
 */
public class BatchTransferBillServiceImpl implements IBatchTransferBillService {

    /**
     * 单据-> 撤销提交单据
     *
     * @param batchTransferBill
     * @param transferBillList
     */
    @Override
    public void unsubmitBatchTransfer(final DynamicObject batchTransferBill,
                                      final List<DynamicObject> transferBillList) {
        // 批量调动信息
        batchTransferBill.set("billstatus", "A");
        batchTransferBill.set("auditstatus", "A");
        batchTransferBill.set("issubmit", "0");
        transferBillList.forEach(transferBill -> {
            // Entries already in the TRANSFER_TERM status keep their fields as they are, but they
            // are still included in the save, the notice and the message below.
            if (!TransferStatusEnum.TRANSFER_TERM.getStatus().equals(transferBill.getString("transferstatus"))) {
                transferBill.set("transferstatus", TransferStatusEnum.TO_TRANSFER.getStatus());
                transferBill.set("auditstatus", "A");
                transferBill.set("billstatus", "A");
            }
        });
        // 单据状态-重置为待调动
        TransferBillRepository.getInstance().batchUpdate(transferBillList);
        // 变更记录表
        ITransferPersonChangeService.getInstance().excuteBatchPersonChangeNotice(transferBillList, PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_TERMINATIO);
        // 发送调动信息
        TransferStaffSend.sendStaffTerminalMsg(transferBillList);
    }


}
