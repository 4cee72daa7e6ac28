/*
 * Provides the check on whether a transfer bill may be terminated, built from a transfer status
 * and an effect status. The default predicate accepts every DataDiv, whatever the two values are.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.function.Predicate;

import kd.hr.hdm.business.domain.transfer.entity.DataDiv;

/**
 * @desc: 异动单执行终止流程的校验器
 *
 */
public interface ITransferTerminalValidatorService {
    static ITransferTerminalValidatorService getInstance() {
        return HdmDomainServiceFactory.getService(ITransferTerminalValidatorService.class);
    }

    /**
     * 校验异动单是否可以被终止
     *
     * @param transferStatus 异动单的状态
     * @param effectStatus 异动单的生效状态
     * @return 判断异动单状态的断言
     */
    default Predicate<DataDiv> terminalValidate(String transferStatus, String effectStatus) {
        return dataDiv -> true;
    }
}
