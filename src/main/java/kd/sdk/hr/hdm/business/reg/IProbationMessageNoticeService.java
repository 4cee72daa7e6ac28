package kd.sdk.hr.hdm.business.reg;

import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * 试用期消息通知扩展接口：发送前可修改消息内容
 */
public interface IProbationMessageNoticeService {

    /**
     * 设置消息信息，直接修改传入的对象
     * @param messageInfo 待发送的消息
     */
    void setMessageInfo(MessageInfo messageInfo);
}
