/*
 * Supplies two status checks, both built through Validator.CUSTOMIZE with the "transferstatus" key
 * and the caller's error message.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.ITransferInfoChangeValidatorService;
import kd.hr.hdm.business.domain.transfer.service.validator.Validator;

public class TransferInfoChangeValidatorServiceImpl implements ITransferInfoChangeValidatorService {


    @Override
    public Predicate<DataDiv> confirmInfoChangeValidate(String errormsg) {
        // Passes only when transferstatus equals "4"; every other value, including an empty one,
        // fails.
        return Validator.CUSTOMIZE.testOnCustomized("transferstatus", errormsg, temp -> {
            DynamicObject dynamicObject = temp.getDynamicObject();
            String transferstatus = dynamicObject.getString("transferstatus");
            if (HRStringUtils.equals(transferstatus, "4")) {
                return Boolean.TRUE;
            }

            return Boolean.FALSE;
        });
    }

    @Override
    public Predicate<DataDiv> infochangeValidate(String errormsg) {
        // Registered under the "transferstatus" key but reads transfereffectstatus. It fails only
        // when that field equals "1" and passes for every other value.
        return Validator.CUSTOMIZE.testOnCustomized("transferstatus", errormsg, temp -> {
            DynamicObject dynamicObject = temp.getDynamicObject();
            String transfereffectstatus = dynamicObject.getString("transfereffectstatus");
            //单据非未生效
            if (HRStringUtils.equals("1", transfereffectstatus)) {
                return Boolean.FALSE;
            }

            return Boolean.TRUE;
        });
    }
}
