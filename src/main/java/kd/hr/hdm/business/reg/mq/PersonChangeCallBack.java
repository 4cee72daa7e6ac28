/*
 * Consumes person-change result messages. The message is a JSON array string, and only its first
 * element is used. That element's billId loads the reg apply bill, and syncstatus is set to "0" on
 * failure or "1" on success. A successful change on the reg action, when the action is not flagged
 * isnewchgaction, also publishes a follow-up action message through HRProducerServiceHelper. The
 * message is acked after handling and denied on any exception.
 */
package kd.hr.hdm.business.reg.mq;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.repository.RegApplyRepository;
import kd.hr.hdm.common.reg.constants.RegActionConstants;

/**
 * 人员变更结果回调消息监听器
 */
public class PersonChangeCallBack implements MessageConsumer {
	private static final Log LOGGER = LogFactory.getLog(PersonChangeCallBack.class);
	private static final String SUCCESS = "success";
	private static final String BILL_ID = "billId";
	private static final String RECORD_ID = "recordId";
	private static final String MSGPUBNO = "MP20220407000106";
	private static final String MSGSYN_ACTIONID = "msgSynActionId";
	/**
	 * The dotted affaction and ermanfile reads later depend on these references being loaded here.
	 */
	private static final String selectProperties = "id,billno,syncstatus,affaction,ermanfile,person,bemployee";

	public void onMessage(Object message, String messageId, boolean resend, MessageAcker messageAcker) {
		LOGGER.info("PersonChangeCallBack,the response message is:{}", JSONObject.toJSONString(message));
		// A handled message is acked. Parse or processing failures are logged and denied, not
		// rethrown.
		try {
			// A non-String message or an empty array throws here and is denied in the catch block
			// below.
			JSONArray messageArray = (JSONArray) JSONObject.parse((String) message);
			JSONObject chgResult = (JSONObject) messageArray.get(0);
			dealWithMessage(chgResult);
			messageAcker.ack(messageId);
		} catch (Exception exception) {
			LOGGER.error(exception);
			messageAcker.deny(messageId);
		}

	}

	public void dealWithMessage(JSONObject chgResult) {
		LOGGER.info("dealWithMessage chgResult={}", chgResult);
		DynamicObject billObj = RegApplyRepository.getRepository().queryOne(selectProperties, chgResult.getLong(BILL_ID));
		// On failure only the status is saved, and no follow-up message is published.
		if (!chgResult.getBoolean(SUCCESS)) {
			LOGGER.error("kd.hr.hdm.business.reg.mq.PersonChangeCallBack.onMessage get error , PerChg is failed");
			billObj.set("syncstatus", "0");
			IRegBillService.getInstance().update(billObj);
			return;
		}
		billObj.set("syncstatus", "1");
		IRegBillService.getInstance().update(billObj);
		// The action id is read after the status update and is passed unchanged as actionId, even
		// if it is absent.
		Long msgSynActionId = chgResult.getLong(MSGSYN_ACTIONID);
		// Bills on any other action, or on a new-style change action, stop here once syncstatus
		// "1" has been saved.
		if (billObj.getBoolean("affaction.isnewchgaction") || !RegActionConstants.REG_ACTION_ID.equals(billObj.getLong("affaction.id"))) {
			return;
		}
		Map<String, Object> messageContent = getMessageContent(chgResult, billObj);
		sendToHRMP(messageContent, billObj, msgSynActionId);
	}

	private void sendToHRMP(Map<String, Object> messageContent, DynamicObject billObj, Long actionId) {
		// A capacity of 8 holds the seven parameters put below without resizing.
		Map<String, Object> messageParams = Maps.newHashMapWithExpectedSize(8);
		messageParams.put("msgNumber", String.valueOf(billObj.getLong("id")));//消息编号
		messageParams.put("msgPubNo", MSGPUBNO);//消息发布方案
		// The person's name and the action name are joined with no separator.
		messageParams.put("msgTitle", billObj.getDynamicObject("ermanfile").getString("name") + billObj.getString("affaction.name"));//消息标题
		messageParams.put("actionId", actionId);//异动主表id
		messageParams.put("senderId", RequestContext.get().getCurrUserId());//发送人
		messageParams.put("sendTime", new Date());//发送时间
		// The content map travels as a Base64 string, so the receiving side must deserialize it.
		messageParams.put("params", SerializationUtils.serializeToBase64(messageContent));//业务参数
		LOGGER.info(String.format("PersonChangeCallBack------sendToHRMP----messageParams:%s", JSONObject.toJSONString(messageParams)));
		HRProducerServiceHelper.publishAction(messageParams);
	}

	private Map<String, Object> getMessageContent(JSONObject chgResult, DynamicObject billObj) {
		Map<String, Object> params = new HashMap(16);
		params.put("affactionId", billObj.getLong("affaction.id"));
		params.put("chgcategoryId", billObj.getDynamicObject("affaction.chgcategory").getLong("id"));
		// The record id is copied as the raw JSON value, with no type conversion.
		params.put("recordId", chgResult.get(RECORD_ID));
		return params;
	}


}
