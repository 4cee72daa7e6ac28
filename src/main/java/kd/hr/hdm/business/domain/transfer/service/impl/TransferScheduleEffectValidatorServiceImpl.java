/*
 * Checks for the scheduled effect job, built by delegation. The quit predicate comes from
 * ITransferConfirmValidatorService, and cross-validation runs through
 * ITransferPersonChangeService.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.function.Predicate;

import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.ITransferConfirmValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.domain.transfer.service.ITransferScheduleEffectValidatorService;

/**
 * description: 定时任务校验服务实现
 *
 */
public class TransferScheduleEffectValidatorServiceImpl implements ITransferScheduleEffectValidatorService {


    @Override
    public Predicate<DataDiv> getQuitPredicate() {
        return dataDiv ->
                ITransferConfirmValidatorService.getInstance()
                        .getQuitPredicate()
                        .test(dataDiv);
    }

    @Override
    public String excutePersonChangeCrossValidate(DataDiv dataDiv) {
        ITransferPersonChangeService.getInstance().excutePersonChangeCrossValidate(dataDiv);
        // The empty string is returned whatever the delegated cross-validation did, so any outcome
        // has to be read where that service records it.
        return "";
    }


}
