/*
 * Supplies the checks run before a scheduled transfer takes effect. One is a predicate for each
 * DataDiv, which accepts everything by default. The other is a cross-validation that returns an
 * empty string by default.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.function.Predicate;

import kd.hr.hdm.business.domain.transfer.entity.DataDiv;

/**
 * @desc: 异动单执行生效方案的校验器
 *
 */
public interface ITransferScheduleEffectValidatorService {
    static ITransferScheduleEffectValidatorService getInstance() {
        return HdmDomainServiceFactory.getService(ITransferScheduleEffectValidatorService.class);
    }

    /**
     * 获取生效前的校验断言
     *
     * @return 单条数据的校验断言
     */
    default Predicate<DataDiv> getQuitPredicate() {
        return p -> true;
    }

    /**
     * 人事异动交叉验证
     */
    default String excutePersonChangeCrossValidate(DataDiv data) {
        return "";
    };
}
