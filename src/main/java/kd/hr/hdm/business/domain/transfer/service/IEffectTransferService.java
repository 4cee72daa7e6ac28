/*
 * Declares how transfer bills take effect: a run over due bills, validation and effect for a
 * single bill, and a reusable predicate for the required-field check. The implementation is
 * obtained from HdmDomainServiceFactory.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;

/**
 * 调动单生效服务
 */
public interface IEffectTransferService {

    static IEffectTransferService getInstance() {
        return HdmDomainServiceFactory.getService(IEffectTransferService.class);
    }

    /**
     * 到期待生效的调动单逐张生效
     */
    void excuteEffectTransfer();

    /**
     * 单张调动单校验后生效
     *
     * @param transBill 调动单
     */
    void effectTransfer(DynamicObject transBill);

    /**
     * 生效必录字段校验
     */
    Predicate<DataDiv> validateMustInputFields();
}
