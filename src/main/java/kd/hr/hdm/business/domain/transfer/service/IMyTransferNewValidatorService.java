/*
 * Declares the checks for a new self-service transfer request. One fetches the current user's
 * primary employment file, and the other is a predicate over an employee id for HR-handled bills
 * still in process. Both are resolved through HdmDomainServiceFactory.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * “我要调动”新增单据的校验服务
 */
public interface IMyTransferNewValidatorService {

    static IMyTransferNewValidatorService getInstance() {
        return HdmDomainServiceFactory.getService(IMyTransferNewValidatorService.class);
    }

    /**
     * 当前用户的主任职档案
     */
    DynamicObject primaryErmanFileValidate();

    /**
     * 员工没有HR处理中的调动单
     */
    Predicate<Long> inProcessByHrValidate();
}
