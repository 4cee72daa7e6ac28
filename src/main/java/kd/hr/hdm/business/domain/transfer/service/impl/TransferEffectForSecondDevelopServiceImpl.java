/*
 * Triggers the person-change effect for a single bill by handing it to the shared transfer
 * person-change service instance.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import kd.hr.hdm.business.domain.transfer.service.ITransferEffectForSecondDevelopService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;

public class TransferEffectForSecondDevelopServiceImpl implements ITransferEffectForSecondDevelopService {

    /**
     * Hands the service the OPERATE_TYPE_PERSON_CHANGE_EFFECT operate type whatever
     * operateTypeEnum holds, and lets any exception from the service propagate unchanged.
     */
    @Override
    public String excutePersonChangeEffect(Long billId, PersonChangeOperateTypeEnum operateTypeEnum) throws Exception {

        //异动
        ITransferPersonChangeService.getInstance().excutePersonChangeEffect(billId, PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_EFFECT);
        return "";
    }
}
