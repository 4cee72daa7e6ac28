/*
 * Exposes the transfer-confirmation check for a quit employee as a Predicate over DataDiv;
 * getInstance obtains the implementation from HdmDomainServiceFactory.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.function.Predicate;

import kd.hr.hdm.business.domain.transfer.entity.DataDiv;

/**
 * 调动确认校验服务
 */
public interface ITransferConfirmValidatorService {

    static ITransferConfirmValidatorService getInstance() {
        return HdmDomainServiceFactory.getService(ITransferConfirmValidatorService.class);
    }

    /**
     * 员工未离职
     *
     * @return 未离职为true，离职时在校验上下文中记录信息
     */
    Predicate<DataDiv> getQuitPredicate();
}
