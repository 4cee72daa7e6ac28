package kd.sdk.hr.hdm.business.transfer;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 调动生效人事异动消息扩展点：发送前可修改消息内容
 */
public interface ITransferEffectMqExtendService {

    /**
     * @param dynamicObject 调动单
     * @param extend        消息内容，可就地修改
     */
    void extendEffectMqExtend(DynamicObject dynamicObject, Map<String, Object> extend);
}
