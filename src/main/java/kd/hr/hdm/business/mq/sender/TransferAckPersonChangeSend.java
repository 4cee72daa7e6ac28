/*
 * Builds and publishes transfer-bill messages to two person-change queues. Each message carries
 * its own result callback queue. One path sends a change-record DTO whose ids are strings and
 * whose date is epoch milliseconds. The other path wraps a PerChgParam under "billdata" and lets
 * an extension plugin edit the map before it is sent. The PerChgParam's single biz entry always
 * names the bill itself. The pre-transfer base location and the active job relation are added only
 * when lookups find them. Publish errors are logged and not rethrown, and each publisher is closed
 * afterwards.
 */
package kd.hr.hdm.business.mq.sender;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.hr.hdm.business.domain.transfer.service.TransferEffectMqExtendServiceImpl;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hpfs.business.perchg.bizentity.PerChgBizInfo;
import kd.hr.hpfs.business.perchg.bizentity.PerChgParam;
import kd.hr.hpfs.business.perchg.executor.model.ChgRecordExecutorDto;
import kd.sdk.hr.hdm.business.transfer.ITransferEffectMqExtendService;

/**
 * 调动-人员信息确认消息接口 （人员异动方案）
 */
public class TransferAckPersonChangeSend {

    private static final Log LOGGER = LogFactory.getLog(TransferAckPersonChangeSend.class);
    /**
     * These keys name the extra data-row entries that buildPerChgBizInfo adds only when the
     * matching id is found.
     */
    private static final String PAGE_HRPI_BASE_LOCATION = "hrpi_baselocation";
    private static final String PAGE_HRPI_EMPJOBREL = "hrpi_empjobrel";

    /**
     * operateType is sent as its string form, so a null operateType throws before anything is
     * published. The ids are read as strings to match the DTO's setters.
     */
    public static void sendNoticePersonChangeMsg(DynamicObject transferBill, Integer operateType) {
        // The publisher is created before the DTO is built, and the finally block below closes it.
        MessagePublisher pub = MQFactory.get().createSimplePublisher("hr", "hpfs_chgrecord_queue");
        ChgRecordExecutorDto cred = new ChgRecordExecutorDto();
        cred.setOperation(operateType.toString());
        cred.setBillId(transferBill.getString("id"));
        cred.setBillNo(transferBill.getString("billno"));
        cred.setAppId("hdm");
        cred.setResultCallBackQueue("hdm_transferNotice_result_queue");
        cred.setBillSource("hdm_transferbasebill");
        // This is the effective time in epoch milliseconds, and it falls back to the transfer date
        // when the actual date is missing.
        cred.setBsed(getTransferTimestamp(transferBill));
        cred.setActionId(transferBill.getString("affaction_id"));
        cred.setPersonId(transferBill.getString("person_id"));
        cred.setEmployeeId(transferBill.getString("bemployee_id"));
        cred.setManagingScopeId(transferBill.getString("bcmp_id"));
        cred.setDepEmpId(transferBill.getString("bdepemp_id"));
        LOGGER.info("sendNoticePersonChangeMsg, the message info is : [{}]", JSONObject.toJSONString(cred));
        try {
            pub.publish(JSONObject.toJSONString(cred));
        } catch (Exception exception) {
            // Only the exception message is logged, so the stack trace is lost and the caller
            // carries on as if the send worked.
            LOGGER.error("sendNoticePersonChangeMsg fail, the exception info is : [{}]", exception.getMessage());
        } finally {
            pub.close();
        }
    }

    /**
     * 发送异动确认信息确认消息 （人员异动方案）
     *
     * @param transferBill 转岗流程单据
     */
    public static void sendAckPersonChangeMsg(DynamicObject transferBill, Integer operateType) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("operatetype", operateType);
        paramMap.put("billdata", buildPerChgParam(transferBill));
        // The built-in implementation is handed to the proxy. callReplaceIfPresent lets a
        // registered extension change paramMap in place before it is serialized. The lambda's
        // return value is discarded.
        PluginProxy<ITransferEffectMqExtendService> pluginProxy = PluginProxy.create(new TransferEffectMqExtendServiceImpl(),
                ITransferEffectMqExtendService.class, "kd.sdk.hr.hdm.business.transfer.ITransferEffectMqExtendService", null);
        pluginProxy.callReplaceIfPresent(plugin -> {
            plugin.extendEffectMqExtend(transferBill,paramMap);
            return "";
        });

        // The publisher is opened only after the payload and extension step are done. An exception
        // thrown above therefore leaves no publisher open.
        MessagePublisher pub = MQFactory.get().createSimplePublisher("hr", "hpfs_perchg_queue");
        try {
            LOGGER.info("sendAckPersonChangeMsg, the message info is : [{}]", JSONObject.toJSONString(paramMap));
            pub.publish(JSONObject.toJSONString(paramMap));
        } catch (Exception exception) {
            LOGGER.error(exception);
        } finally {
            pub.close();
        }
    }

    /**
     * 构建消息接口所需的排入参数
     */
    private static PerChgParam buildPerChgParam(DynamicObject transferBill) {
        PerChgParam perchgParam = new PerChgParam();
        perchgParam.setAppId("hdm");
        //异动确认人
        perchgParam.setUserId(transferBill.getLong("confirmperson_id"));
        //处理结果回写的队列名称
        perchgParam.setResultCallBackQueue("hdm_transferAck_result_queue");
        // The list always has exactly one entry, for this bill.
        perchgParam.setBizInfoList(Collections.singletonList(buildPerChgBizInfo(transferBill)));
        return perchgParam;
    }

    /**
     * 构建消息接口所需的入参数
     */
    private static PerChgBizInfo buildPerChgBizInfo(DynamicObject transferBill) {
        PerChgBizInfo perchg = new PerChgBizInfo();
        //单据主键
        perchg.setBillId(transferBill.getLong("id"));
        //单据编号
        perchg.setBillNo(transferBill.getString("billno"));
        //来源单据标识
        perchg.setBillSource("hdm_transferbasebill");
        perchg.setOldPersonId(transferBill.getLong("person_id")); //异动前个人信息
        perchg.setOldComempId(transferBill.getLong("bcmp_id"));
        perchg.setOldDepempId(transferBill.getLong("bdepemp_id"));
        perchg.setOldEmployeeId(transferBill.getLong("bemployee_id"));
        perchg.setOldErfileId(transferBill.getLong("ermanfile_id"));
        //异动动作标识id
        perchg.setActionId(transferBill.getLong("affaction_id"));
        //bsed 业务生效日期
        perchg.setBsed(transferBill.getDate("realitydate"));
        Map<String, List<Long>> dataRowMap = new HashMap<>();
        //dataRow 数据范围行
        dataRowMap.put("hdm_transferbasebill", Collections.singletonList(transferBill.getLong("id")));
        //转岗生效前地址信息
        final Long baseLocationId = getTransferOutBaseLocationId(transferBill.getLong("ermanfile_id"));
        // The entry is left out, not added with a null value, when no base location comes back.
        if (!ObjectUtils.isEmpty(baseLocationId)) {
            dataRowMap.put(PAGE_HRPI_BASE_LOCATION, Collections.singletonList(baseLocationId));
        }
        final Long jobrelId = getTransferJobRelId(transferBill.getLong("bemployee_id"));
        if (!ObjectUtils.isEmpty(jobrelId)) {
            dataRowMap.put(PAGE_HRPI_EMPJOBREL, Collections.singletonList(jobrelId));
        }
        perchg.setDataRow(dataRowMap);
        return perchg;
    }

    /**
     * 获取转出人信息表id
     */
    private static Long getTransferOutBaseLocationId(long ermanfileID) {
        // Only the first returned card is used, since exactly one file id is requested.
        final List<Map<String, Object>> ermanfileList = PersonExternalService.getInstance().invokeGetCardFields(Collections.singletonList(ermanfileID));
        if (!ObjectUtils.isEmpty(ermanfileList)) {
            final Map<String, Object> ermanfile = ermanfileList.get(0);
            if (!ObjectUtils.isEmpty(ermanfile.get("baselocation"))) {
                return (Long) ermanfile.get("baselocation");
            }
        }
        // Reaching this point means either no card came back or the card had no base location.
        // Both cases are logged the same way, and null is returned.
        LOGGER.error("baselocation is empty, the ermanfileID is [{}]", ermanfileID);
        return null;
    }

    /**
     * 获取任职经历id
     *
     * @param employeeId 员工信息ID
     * @return Long
     */
    private static Long getTransferJobRelId(Long employeeId) {
        final List<Map<String, Object>> jobRelList = PersonExternalService.getInstance().listBatchPropEmployeeAttachs(Lists.newArrayList(employeeId),
                "businessstatus,id", "hrpi_empjobrel");
        if (!ObjectUtils.isEmpty(jobRelList)) {
            // This picks the first relation whose businessstatus equals the string "1". A status
            // stored as a non-String value never matches, so the result would be null.
            return jobRelList.stream().filter(map -> "1".equals(map.get("businessstatus"))).findFirst()
                    .map(map -> (Long) map.get("id")).orElse(null);
        }
        return null;
    }

    private static long getTransferTimestamp(DynamicObject transferBill) {
        // An empty bill gives 0 instead of reading any field.
        if (ObjectUtils.isEmpty(transferBill)) {
            return 0L;
        }
        // realitydate is null-checked as a string, but the date is read with getDate. When it is
        // null, transferdate is used, which must then be present.
        return null == transferBill.getString("realitydate") ? transferBill.getDate("transferdate").getTime() : transferBill.getDate("realitydate").getTime();
    }
}
