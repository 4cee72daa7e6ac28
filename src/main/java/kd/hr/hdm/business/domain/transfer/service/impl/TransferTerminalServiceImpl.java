/*
 * Decides whether a transfer bill may be terminated, using status values given by the caller; the
 * DataDiv is used only to record the failure.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.function.Predicate;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.ITransferTerminalValidatorService;

/**
 * description: 调动单据终止校验
 *
 */
public class TransferTerminalServiceImpl implements ITransferTerminalValidatorService {


    /**
     * 终止基本校验(调动状态,同步结果)
     */
    @Override
    public Predicate<DataDiv> terminalValidate(String transferStatus, String transferEffectStatus) {
        return dataDiv -> {
            // 只有调动中或（待生效&&同步结果非同步中）的可以终止
            if (!HRStringUtils.equals(transferStatus, "1") &&
                    (!HRStringUtils.equals(transferStatus, "4") || HRStringUtils.equals(transferEffectStatus, "1"))) {
                dataDiv.getValidatorContext().setResult("terminalvalidate", ResManager.loadKDString("只可终止调动状态=调动中/待生效且同步结果≠同步中的单据。", "TransferTerminalServiceImpl_0", "hr-hdm-business", new Object[0]));
                return false;
            }
            return true;
        };
    }

}
