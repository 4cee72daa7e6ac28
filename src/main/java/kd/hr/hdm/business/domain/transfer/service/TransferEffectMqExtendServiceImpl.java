/*
 * Implements the effect message extension hook with an empty body, so the bill and the extend map
 * pass through untouched.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hdm.business.transfer.ITransferEffectMqExtendService;

public class TransferEffectMqExtendServiceImpl implements ITransferEffectMqExtendService {
    @Override
    public void extendEffectMqExtend(DynamicObject dynamicObject, Map<String, Object> extend) {
    }
}
