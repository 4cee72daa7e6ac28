/*
 * Supplies two status checks for transfer info changes. Each is built as a Predicate<DataDiv> and
 * takes the error message text as a parameter. getInstance obtains the implementation from
 * HdmDomainServiceFactory.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.function.Predicate;

import kd.hr.hdm.business.domain.transfer.entity.DataDiv;

/**
 * 调动信息变更校验服务
 */
public interface ITransferInfoChangeValidatorService {

    static ITransferInfoChangeValidatorService getInstance() {
        return HdmDomainServiceFactory.getService(ITransferInfoChangeValidatorService.class);
    }

    /**
     * 确认信息变更：仅待生效的单据
     */
    Predicate<DataDiv> confirmInfoChangeValidate(String errormsg);

    /**
     * 信息变更：同步中的单据不可变更
     */
    Predicate<DataDiv> infochangeValidate(String errormsg);
}
