/*
 * Declares the actions a user can take on a transfer bill. The submit, withdraw and reject methods
 * take a list of bill DynamicObjects and return a String. handleTermination and
 * batchHandleTermination take one id plus the IDataModel that holds the termination reason, and
 * return a Tuple pairing a Boolean with a String. getInstance obtains the implementation from
 * HdmDomainServiceFactory.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 调动单操作服务：提交、撤销、退回、终止
 */
public interface ITransferOperationService {

    static ITransferOperationService getInstance() {
        return HdmDomainServiceFactory.getService(ITransferOperationService.class);
    }

    /**
     * 调出方/调入方提交
     */
    String submit(List<DynamicObject> dynamicObjects);

    /**
     * 调动申请提交
     */
    String submitApply(List<DynamicObject> dynamicObjects);

    /**
     * 提交并生效
     */
    String submitEffect(List<DynamicObject> dynamicObjects);

    /**
     * 撤销提交
     */
    String uncommitTransfer(List<DynamicObject> billDys);

    /**
     * 退回至提交人
     */
    String rejectToSubmitTransfer(List<DynamicObject> billDys);

    /**
     * 终止调动单
     *
     * @param id        调动单id
     * @param dataModel 终止原因与说明所在的数据模型
     */
    Tuple<Boolean, String> handleTermination(Long id, IDataModel dataModel);

    /**
     * 终止批量调动单
     *
     * @param id        批量调动单id
     * @param dataModel 终止原因与说明所在的数据模型
     */
    Tuple<Boolean, String> batchHandleTermination(Long id, IDataModel dataModel);
}
