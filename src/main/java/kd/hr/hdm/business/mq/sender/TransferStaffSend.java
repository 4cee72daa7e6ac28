/*
 * Publishes staffing effect and termination messages for a set of transfer bills through the HR
 * message producer. Each message carries a millisecond-time message number, a fixed publish code,
 * an action id and a title made from the first bill's person name and number. Its parameter list
 * is serialized to Base64. An effect message gives each bill two entries, the transfer-in state
 * after the change and the transfer-out state before it, plus configured dimension values. A
 * termination message gives each bill one entry.
 */
package kd.hr.hdm.business.mq.sender;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.hr.hdm.business.domain.transfer.entity.TransferStaffVO;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hdm.common.transfer.util.ObjectUtils;

/**
 * 员工队伍消息推送
 */
public class TransferStaffSend {

    private static final Log LOGGER = LogFactory.getLog(TransferAckPersonChangeSend.class);
    /**
     * 人员体系中心终止消息编码
     */
    private static final String TERMINAL_MSGNUMB = "MP20220926002003";
    /**
     * 人员体系中心生效消息编码
     */
    private static final String EFFECT_MSGNUMB = "MP20220926002002";
    /**
     * 转入生效事件编码
     */
    private static final String INEFFECT_CHANGEEVENT_NUMBER = "1060_S";
    /**
     * 转出生效事件编码
     */
    private static final String OUTEFFECT_CHANGEEVENT_NUMBER = "1080_S";


    /**
     * 人员体系生效消息推送
     * @param transferBills 调动单数据
     * @param newDepEmpId 调动后的部门任职ID
     */
    public static void sendStaffEffectMsg(List<DynamicObject>transferBills,long newDepEmpId) {
        try {
            LOGGER.info("TransferStaffSend start send staff msg");
            final Map<String, Object> messageParams = new HashMap<>(16);
            // The message number is the current epoch millisecond as text, so two sends in the
            // same millisecond get the same number.
            messageParams.put("msgNumber", String.valueOf(new Date().getTime()));
            messageParams.put("msgPubNo", EFFECT_MSGNUMB);
            messageParams.put("msgTitle", String.format(ResManager.loadKDString("%1$s[%2$s]编制生效", "TransferStaffSend_0", "hr-hdm-business", new Object[0]), transferBills.get(0).getString("person.name"),transferBills.get(0).getString("person.number")));
            messageParams.put("actionId", 12701L);
            messageParams.put("senderId", RequestContext.get().getCurrUserId());
            messageParams.put("sendTime", new Date());
            // The content list is serialized, then Base64-encoded, and sent as the "params" value.
            messageParams.put("params", SerializationUtils.serializeToBase64(getEffectMessageContent(newDepEmpId,transferBills)));
            LOGGER.info(String.format("HRProducerServiceHelper------sendToHRMP----messageParams:%s",
                    JSONObject.toJSONString(messageParams)));
            HRProducerServiceHelper.publishAction(messageParams);
        }catch (Exception exception){
            LOGGER.error("TransferStaffSend error exceptionMessage :{}",exception.getMessage());
            LOGGER.error("TransferStaffSend error exceptionStackTrace :{}", Arrays.toString(exception.getStackTrace()));
            throw new KDBizException("TransferStaffSend sendStaffEffectMsg");
        }

    }

    /**
     * 人员体系终止消息推送
     * @param transferBills 调动单数据
     */
    public static void sendStaffTerminalMsg(List<DynamicObject>transferBills) {
        // A null or empty list sends nothing. Unlike the effect path, other failures here reach
        // the caller unwrapped.
        if (ObjectUtils.isEmpty(transferBills)){
            return;
        }
        final Map<String, Object> messageParams = new HashMap<>(16);
        messageParams.put("msgNumber", String.valueOf(new Date().getTime()));
        messageParams.put("msgPubNo", TERMINAL_MSGNUMB);
        messageParams.put("msgTitle", String.format(ResManager.loadKDString("%1$s[%2$s]编制终止", "TransferStaffSend_1", "hr-hdm-business", new Object[0]), transferBills.get(0).getString("person.name"),transferBills.get(0).getString("person.number")));
        messageParams.put("actionId", 12702L);
        messageParams.put("senderId", RequestContext.get().getCurrUserId());
        messageParams.put("sendTime", new Date());
        messageParams.put("params", SerializationUtils.serializeToBase64(getTerminalMessageContent(transferBills)));
        LOGGER.info(String.format("HRProducerServiceHelper------sendToHRMP----messageParams:%s",
                JSONObject.toJSONString(messageParams)));
        HRProducerServiceHelper.publishAction(messageParams);
    }

    /**
     * 生效消息内容
     * @param newDepEmpId 调动后的部门任职ID
     * @param transferBills 转入转出单数据
     */
    private static List<Map<String, Object>> getEffectMessageContent(long newDepEmpId, List<DynamicObject> transferBills) {
        final List<Map<String, Object>> params = new ArrayList<>();
        // The dimension mapping is queried once and reused for every bill.
        final List<Map<String, String>> dimension = TransferStaffService.getInstance().queryStaffDynamicdimension();
        transferBills.forEach(transferBill -> {
            final Map<String, Object> afterParam = new HashMap<>(16);
            final TransferStaffVO transferStaffVO = new TransferStaffVO(transferBill);
            afterParam.put("personId", transferStaffVO.getPersonId());
            afterParam.put("depEmpId", newDepEmpId);
            afterParam.put("oldDepEmpId", transferStaffVO.getDepEmpId());
            // The after entry uses the current org team, while the before entry below uses the one
            // from getbOrgTeamId.
            afterParam.put("orgTeamId", transferStaffVO.getOrgTeamId());
            afterParam.put("dutyWorkRoleId", transferStaffVO.getDutyWorkRoleId());
            afterParam.put("jobId", transferStaffVO.getJobId());
            afterParam.put("joblevelId", transferStaffVO.getJobLevelId());
            afterParam.put("laborRelTypeId", transferStaffVO.getLaborRelTypeId());
            afterParam.put("effDate", transferStaffVO.getEffDate());
            afterParam.put("bizBillId", transferStaffVO.getBizBillId());
            afterParam.put("changeEventNumber", INEFFECT_CHANGEEVENT_NUMBER);
            if (dimension != null && !dimension.isEmpty()) {
                final Map<String, Object> other = Maps.newHashMapWithExpectedSize(dimension.size());
                // Each dimension row maps its staffdimension key to the value the service reads
                // from this bill through the row's mapfield.
                dimension.stream().forEach(item -> other.put(item.get("staffdimension"), TransferStaffService.getInstance().getDimensionValue(item.get("mapfield"), transferBill)));
                afterParam.put("other", other);
            }
            final Map<String, Object> beforeParam = new HashMap<>(16);
            beforeParam.put("personId", transferStaffVO.getPersonId());
            beforeParam.put("depEmpId", transferStaffVO.getDepEmpId());
            beforeParam.put("orgTeamId", transferStaffVO.getbOrgTeamId());
            beforeParam.put("effDate", transferStaffVO.getEffDate());
            beforeParam.put("bizBillId", transferStaffVO.getBizBillId());
            beforeParam.put("changeEventNumber", OUTEFFECT_CHANGEEVENT_NUMBER);
            // The after entry is added before the before entry, which keeps the in/out order for
            // each bill.
            params.add(afterParam);
            params.add(beforeParam);
        });
        return params;
    }

    /**
     * 终止消息发送内容
     * @param transferBills 调动单
     */
    private static List<Map<String, Object>> getTerminalMessageContent(List<DynamicObject>transferBills) {
        final List<Map<String, Object>> params = new ArrayList<>();
        transferBills.forEach(transferBill -> {
            final Map<String, Object> param = new HashMap<>(16);
            final TransferStaffVO transferStaffVO = new TransferStaffVO(transferBill);
            param.put("personId", transferStaffVO.getPersonId());
            param.put("depEmpId", transferStaffVO.getDepEmpId());
            param.put("orgTeamId", transferStaffVO.getOrgTeamId());
            param.put("bizBillId", transferStaffVO.getBizBillId());
            params.add(param);
        });
        return params;
    }

}
