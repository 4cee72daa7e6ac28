/*
 * Handles the outcome of applying a person change for one transfer bill. On failure, only the
 * person-change service is told that the effect failed. On success, it marks the effect successful
 * and loads the bill. It then publishes an effect message through the HR producer when the bill's
 * affaction id maps to a publication number. It sends a staff effect message carrying newDepEmpId
 * from the result and finally refreshes the bill's org long number and vid. The constants hold the
 * publication numbers and the JSON keys read from the change result.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonCallBackService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hdm.business.mq.sender.TransferStaffSend;

/**
 * @Description 异动更新完成的回调实现
 */
public class TransferPersonCallBackServiceImpl implements ITransferPersonCallBackService {

    private final static Log LOGGER = LogFactory.getLog(TransferPersonCallBackServiceImpl.class);
    /**
     * Passed as msgPubNo; getMsgNo picks IN_MSG_PUBNO for affaction 1050/201050 and
     * CROSS_MSG_PUBNO for 1060/201060.
     */
    private static final String  CROSS_MSG_PUBNO = "MP20220402000104";
    private static final String  IN_MSG_PUBNO = "MP20220402000103";
    private static final String  MSGSYN_ACTIONID = "msgSynActionId";
    private static final String  RECORD_ID = "recordId";
    private static final String  BILL_ID = "billId";

    @Override
    public String executeFailCallBack(DynamicObject transferBill, JSONObject jsonObject, long billId) {
        // Only billId is used; the bill and the JSON result are ignored.
        ITransferPersonChangeService.getInstance().excutePersonChangeEffectFail(billId);
        return "";
    }

    @Override
    public String executeSuccessCallBack(DynamicObject exceptionRecordDy, JSONObject chgResult, long billId,
                                         JSONArray messageArray) {
        // 生效异动记录
        ITransferPersonChangeService.getInstance().excutePersonChangeEffectSuccess(billId);
        // This copy of the bill is the one setVid updates at the end; the staff effect message
        // loads the bill again through getData.
        DynamicObject transferBill = getData(billId);
        // 发送生效消息
        sendMsg(chgResult,billId);
        // 发送人员生效状态信息
        TransferStaffSend.sendStaffEffectMsg(Collections.singletonList(getData(billId)),chgResult.getLong("newDepEmpId"));
        setVid(transferBill);
        return "";
    }

    private void sendMsg(JSONObject chgResult, Long billId) {

        // Loads a narrower field set that includes affaction, which the message title and content
        // need.
        DynamicObject transferBillDy = ITransferBillService.getInstance().queryOne(
                "id,transferclassify,person,affaction,bmanagescope,bdepemp,bemployee",
                billId);
        long affactionId = transferBillDy.getLong("affaction.id");   // 异动事务类型ID
        String msgNo = getMsgNo(affactionId);
        // An affaction id outside the mapped ones sends no message; getMsgNo has already logged
        // it.
        if(msgNo == null){
            return;
        }
        Map<String, Object> messageContent = getMessageContent(chgResult,transferBillDy);
        // The title is the person's name followed by the affaction name, through a localizable
        // template.
        String message = String.format(
                ResManager.loadKDString("%1$s%2$s", "TransferAckPersonChangeCallBack_0", "hr-hdm-business"),
                transferBillDy.getString("person.name"), transferBillDy.getString("affaction.name"));
        // The message number is the result's billId value as a string; if the key is absent,
        // String.valueOf gives "null".
        effectTransferProducer(String.valueOf(chgResult.get(BILL_ID)), message, chgResult.getLong(MSGSYN_ACTIONID),
                messageContent, msgNo);
    }

    /**
     * 生产消息
     */
    private void effectTransferProducer(String msgNumber, String msgTitle, Long actionId, Map<String, Object> content,
                                        String msgId) {
        // Capacity 8 covers the seven entries put below.
        Map<String, Object> messageParams = new HashMap<>(8);
        messageParams.put("msgNumber", msgNumber);
        messageParams.put("msgPubNo", msgId);
        messageParams.put("msgTitle", msgTitle);
        messageParams.put("actionId", actionId);
        messageParams.put("senderId", RequestContext.get().getCurrUserId());
        messageParams.put("sendTime", new Date());
        // The content map is sent as a Base64 string made by SerializationUtils.
        messageParams.put("params", SerializationUtils.serializeToBase64(content));
        LOGGER.info("PerChgResultCallBack------effectQuitProducer----messageParms: {}",
                JSONObject.toJSONString(messageParams));
        HRProducerServiceHelper.publishAction(messageParams);
    }

    private Map<String, Object> getMessageContent(JSONObject chgResult, DynamicObject transferBill) {
        Map<String, Object> params = new HashMap<>();
        // Content carries the affaction id, the id of its chgcategory and the recordId taken from
        // the change result.
        params.put("affactionId", transferBill.getDynamicObject("affaction").getLong("id"));
        params.put("chgcategoryId", transferBill.getDynamicObject("affaction.chgcategory").getLong("id"));
        params.put(RECORD_ID, chgResult.get(RECORD_ID));
        return params;
    }

    private String getMsgNo(long affactionId) {
        // 根据异动事务类型获取消息发布编号
        if (1050L == affactionId
                || 201050L == affactionId) {
            return IN_MSG_PUBNO;
        } else if (1060L == affactionId
                || 201060L == affactionId) {
            return CROSS_MSG_PUBNO;
        }else{
            LOGGER.info("TransferAckPersonChangeCallBack sendMsg error incorrect transferclassify 【{}】", affactionId);
        }
        return null;
    }

    private void setVid(DynamicObject transferbillDy){
        ITransferBillService.getInstance().setOrgLongNumberAndVid(Collections.singletonList(transferbillDy));
    }


    /**
     * Queries the bill by id with the staff service's select properties and returns the first row.
     */
    private DynamicObject getData(long billId) {
        DynamicObject[] query = ITransferBillService.getInstance().query(
                TransferStaffService.getInstance().getSelectProperties(), new QFilter("id", "=", billId).toArray());
        return query[0];
    }
}
