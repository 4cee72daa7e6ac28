package kd.hr.hdm.business.domain.transfer.service;

import kd.hr.hdm.business.domain.transfer.dto.TransferCoordinationMsgDTO;

/**
 * 调动人事异动结果回调服务
 */
public interface ITransferCallBackService {

    static ITransferCallBackService getInstance() {
        return HdmDomainServiceFactory.getService(ITransferCallBackService.class);
    }

    /**
     * 调动完成、调动终止的单据不再回写
     *
     * @param billId 单据ID
     * @return 可回写为true
     */
    boolean transferStatusValidate(long billId);

    /**
     * 异动失败回写
     *
     * @param billId 单据ID
     */
    void executeFailCallBack(long billId);

    /**
     * 异动成功回写
     *
     * @param coordinationMsgDTO 单据ID及新部门任职ID
     */
    void executeSuccessCallBack(TransferCoordinationMsgDTO coordinationMsgDTO);
}
