/*
 * Stores probation-confirmation inquiry data: one result row per employee, one detail row per
 * asked person, and the message that invites each person to reply. newAskDetails expects message
 * ids plus a map from message id to detail id, which is the pair sendAskMessageToUser returns for
 * each receiver. updateOldAskDetails clears isnewest on a person's earlier details so that one
 * detail stays the newest.
 */
package kd.hr.hdm.business.reg;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RegAskServiceHelper {

	public static final HRBaseServiceHelper RESULT_SERVICE_HELPER = new HRBaseServiceHelper("hdm_regaskresult");
	public static final HRBaseServiceHelper DETAILS_SERVICE_HELPER = new HRBaseServiceHelper("hdm_regaskdetails");

	/**
	 * Works as an upsert keyed by employee: it reuses an existing result row for bemployee or
	 * creates a new one. A null askResult is stored as an empty string. Returns the saved row's
	 * id.
	 */
	public static Long updateAskResult(Long employee, Long person, String askResult) {
		QFilter filter = new QFilter("bemployee", "=", employee);
		DynamicObject result = RESULT_SERVICE_HELPER.queryOne("bemployee,person,askresult", new QFilter[] { filter });
		if (result == null) {
			result = RESULT_SERVICE_HELPER.generateEmptyDynamicObject();
		}
		result.set("bemployee", employee);
		result.set("person", person);
		if (askResult != null) {
			result.set("askresult", askResult);
		} else {
			result.set("askresult", "");
		}
		DynamicObject saveResult = (DynamicObject) RESULT_SERVICE_HELPER.saveOne(result);
		return saveResult.getLong("id");
	}

	/**
	 * askPerson and messageIdKey are read at the same index, so they must be the same length and
	 * in matching order. Each detail's id is taken from detailIdKey by its message id, and its
	 * role from roleKey by the asked person. All rows are written in one save.
	 */
	public static void newAskDetails(Long employee, Long person, List<Long> askPerson, Long resultId,
			List<Long> messageIdKey, Map<Long, Long> detailIdKey, Map<Long, String> roleKey) {
		int size = askPerson.size();
		DynamicObjectCollection detailsObjects = new DynamicObjectCollection();
		for (int i = 0; i < size; i++) {
			DynamicObject detailsObject = DETAILS_SERVICE_HELPER.generateEmptyDynamicObject();
			detailsObject.set("id", detailIdKey.get(messageIdKey.get(i)));
			detailsObject.set("bemployee", employee);
			detailsObject.set("person", person);
			detailsObject.set("askperson", askPerson.get(i));
			detailsObject.set("role", roleKey.get(askPerson.get(i)));
			detailsObject.set("result", resultId);
			detailsObject.set("message", messageIdKey.get(i));
			detailsObject.set("initiator", RequestContext.get().getCurrUserId());
			detailsObject.set("initiatetime", new Date());
			detailsObject.set("status", "1020");
			detailsObject.set("isnewest", true);
			detailsObjects.add(detailsObject);
		}
		DETAILS_SERVICE_HELPER.save(detailsObjects);
	}

	public static Map<String, Long> sendAskMessageToUser(Long erAboutbill, Long receiver,
			String messageTemplateNumber) {
		Map<String, Long> resultMap = new HashMap<>();
		// The detail id is generated before the detail row exists, so the reply link in the
		// message can already point to it.
		Long detailId = ORM.create().genLongId("hdm_regaskdetails");
		String contentUrl = UrlService.getDomainContextUrl() + "/?formId=hdm_regaskreply&detailId=" + detailId
				+ "&ermanfile=" + erAboutbill;
		String businessTag = ResManager.loadKDString("转正问询", "RegAskServiceHelper_2", "hr-hdm-business");
		long messageId = RegMessageServiceHelper.sendMessageNotice(contentUrl, receiver, messageTemplateNumber,
				erAboutbill, businessTag);
		resultMap.put("messageId", messageId);
		resultMap.put("detailId", detailId);
		return resultMap;
	}

	/**
	 * Marks every other newest detail for this employee and these asked people as no longer
	 * newest, leaving only detailId. Nothing is written when no rows match.
	 */
	public static void updateOldAskDetails(Long employee, List<Long> askPerson, Long detailId) {
		QFilter filter = new QFilter("bemployee", "=", employee).and("askperson", "in", askPerson)
				.and("isnewest", "=", true).and("id", "!=", detailId);
		DynamicObject[] objects = DETAILS_SERVICE_HELPER.query("isnewest", new QFilter[] { filter });
		if (objects.length > 0) {
			for (DynamicObject object : objects) {
				object.set("isnewest", false);
			}
			DETAILS_SERVICE_HELPER.update(objects);
		}
	}
}
