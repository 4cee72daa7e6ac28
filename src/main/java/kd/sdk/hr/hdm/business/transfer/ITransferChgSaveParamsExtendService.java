package kd.sdk.hr.hdm.business.transfer;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;

/**
 * 调动生效人事异动参数扩展点：可补充各单据的变动记录
 */
public interface ITransferChgSaveParamsExtendService {

    /**
     * @param bills    调动单
     * @param paramMap 单据ID -> 变动信息
     */
    void setCustomPersonParamsExtend(DynamicObject[] bills, Map<Long, ? extends PerChgBizInfoNew> paramMap);
}
