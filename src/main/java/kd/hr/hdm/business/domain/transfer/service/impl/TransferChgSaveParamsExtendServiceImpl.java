/*
 * Default extension point for transfer-bill personnel-change save parameters; it leaves both the
 * bills and paramMap unchanged.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hdm.business.transfer.ITransferChgSaveParamsExtendService;

/**
 * @Description 调动单人事变动保存参数扩展，默认不做处理
 */
public class TransferChgSaveParamsExtendServiceImpl implements ITransferChgSaveParamsExtendService {
    @Override
    public void setCustomPersonParamsExtend(DynamicObject[] bills, Map<Long, ? extends PerChgBizInfoNew> paramMap) {
    }
}
