/*
 * Handles callbacks after a transfer's personnel change is written back. A guard rejects bills
 * whose transfer is already finished or terminated. The failure path hands the bill to the
 * person-change service. The success path first marks the change effective, then reloads the bill
 * to send a staffing-effect message, then reloads it again to store the receiving organization's
 * long number and version.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.transfer.dto.TransferCoordinationMsgDTO;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferCallBackService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hdm.business.mq.sender.TransferStaffSend;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;

/**
 * description: 调动回调服务类
 */
public class TransferCallBackServiceImpl implements ITransferCallBackService {

    /**
     * Used only to log the success-callback input.
     */
    private static final Log LOGGER = LogFactory.getLog(TransferCallBackServiceImpl.class);

    /**
     * 判断调动单数据状态校验，调动完成和调动终止时不允许执行操作
     * @param billId 单据id
     * @return 符合条件返回true
     */
    @Override
    public boolean transferStatusValidate(long billId){

        // 查询单据数据
        DynamicObject transferBill = TransferBillRepository.getInstance().queryOne("transferstatus", billId);
        // Only the finished and terminated states block the operation; any other status value
        // passes the check.
        String transferStatus = transferBill.getString("transferstatus");
        return !TransferStatusEnum.TRANSFER_FINISH.getStatus().equals(transferStatus)
                && !TransferStatusEnum.TRANSFER_TERM.getStatus().equals(transferStatus);
    }

    /**
     * 调用回传人事变动失败回调接口
     */
    @Override
    public void executeFailCallBack(long billId){
        ITransferPersonChangeService.getInstance().excutePersonChangeEffectFail(billId);
    }

    /**
     *  调用回传人事变动成功回调接口
     */
    @Override
    public void executeSuccessCallBack(TransferCoordinationMsgDTO coordinationMsgDTO){
        LOGGER.info("executeSuccessCallBack param:{}", coordinationMsgDTO);
        long billId = coordinationMsgDTO.getBillId();
        // Runs before the two getData calls below. Each of those calls is a separate query, so the
        // message and the organization save both read the bill as it stands after this update.
        ITransferPersonChangeService.getInstance().excutePersonChangeEffectSuccess(billId);
        // 构建调动数据，并发送编制生效消息
        TransferStaffSend.sendStaffEffectMsg(Collections.singletonList(getData(billId)), coordinationMsgDTO.getNewDepEmpId());
        //保存调动单调入组织longnumber及版本
        ITransferBillService.getInstance().setOrgLongNumberAndVid(Collections.singletonList(getData(billId)));
    }

    private DynamicObject getData(final long billId){
        // Selects the fields that TransferStaffService lists, because the loaded bill feeds the
        // staffing-effect message, and returns the first match for the id.
        DynamicObject[] query = ITransferBillService.getInstance().query(TransferStaffService.getInstance().getSelectProperties(), new QFilter("id", "=", billId).toArray());
        return query[0];
    }
}
