package kd.sdk.hr.hdm.business.transfer;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;

/**
 * 调动生效职位任职经历扩展点：生成职位任职经历的变动记录
 */
public interface ITransferEmpJobRelChgSaveExtendService {

    /**
     * @param bills    调动单
     * @param paramMap 单据ID -> 变动信息
     */
    void setEmpJobRelExtend(DynamicObject[] bills, Map<Long, ? extends PerChgBizInfoNew> paramMap);
}
