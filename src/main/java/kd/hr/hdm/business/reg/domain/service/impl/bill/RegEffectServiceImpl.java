/*
 * Turns onboarding registration bills into person-change requests. A bill whose change action is
 * flagged as a new change action goes to an HPFS template handler: the effect handler for
 * effecting and the wait-effect handler for delaying. Any other bill is built into a PerChgParam
 * whose data rows list the related record ids. That request is serialized to JSON with operation
 * type 1020 and published to the person-change queue, naming a callback queue for the result.
 * updateReg does not build a request; it only syncs the process status of each bill's employment
 * file.
 */
package kd.hr.hdm.business.reg.domain.service.impl.bill;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.mq.sender.RegMQHelper;
import kd.hr.hdm.business.reg.RegEffectHPFSTemplateHandler;
import kd.hr.hdm.business.reg.RegWaitEffectHPFSTemplateHandler;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegEffectService;
import kd.hr.hdm.business.repository.RegExamResultRepository;
import kd.hr.hdm.business.repository.RegProcessRepository;
import kd.hr.hdm.common.reg.constants.RegActionConstants;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hpfs.business.perchg.bizentity.PerChgBizInfo;
import kd.hr.hpfs.business.perchg.bizentity.PerChgParam;

/**
 * 入职生效接口实现类
 */
public class RegEffectServiceImpl implements IRegEffectService {

    private static final Log LOGGER = LogFactory.getLog(RegEffectServiceImpl.class);

    /**
     * 调用异动流程信息回传消息队列
     */
    private static final String HDM_REG_PERCHG_RESULT_QUEUE = "hdm_reg_perchg_result_queue";

    /**
     * Queue in the "hr" region that sendMQMessage publishes each request to.
     */
    private static final String HPFS_PERCHG_QUEUE = "hpfs_perchg_queue";

    @Override
    public void effectReg(DynamicObject billObj) {
        // Each single bill is routed by its own flag; new-action bills are wrapped in a
        // one-element array for the handler.
        if (billObj.getBoolean("affaction.isnewchgaction")) {
            RegEffectHPFSTemplateHandler.getInstance().saveHPFSEffectMessage(new DynamicObject[]{billObj});
        } else {
            effectRegOld(billObj);
        }
    }

    /**
     * Builds one person-change request for the bill and publishes it. A KDException is logged and
     * sets the bill's sync status to failed ("0"), so the effect run sends it again; other runtime
     * exceptions reach the caller. The closing log line is written only when the request was sent.
     */
    public void effectRegOld(DynamicObject billObj) {
        LOGGER.info("Starting to effect reg " + billObj.getString("id"));
        try {
            Long billId = billObj.getLong("id");
            PerChgParam perChgParam = new PerChgParam();
            // The app id and user id are fixed for every request built here, whoever triggers the
            // effect.
            perChgParam.setAppId("hdm");
            perChgParam.setUserId(1L);

            //新建异动
            List<PerChgBizInfo> bizInfoList = new ArrayList<>();
            PerChgBizInfo perChgBizInfo = new PerChgBizInfo();
            // The action comes from the bill's own change action, whereas delayReg uses a fixed
            // delay action.
            perChgBizInfo.setActionId(billObj.getLong("affaction.id"));//单据的变动动作
            perChgBizInfo.setBillId(billId);
            perChgBizInfo.setBillNo(billObj.getString("billno"));
            perChgBizInfo.setBillSource("hdm_regbasebill");//入职登记单
            perChgBizInfo.setOldPersonId(billObj.getLong("person.id"));
            perChgBizInfo.setOldEmployeeId(billObj.getLong("bemployee.id"));
            //查询任职经历
            Map<String, Object> erManFile = (Map<String, Object>) HRMServiceHelper.invokeHRService(
                    "hspm", "IHSPMService", "getErmanfile",
                    new Object[]{billObj.getLong("ermanfile.id")});
            // A null result from getErmanfile would throw a NullPointerException here, which is
            // not a KDException and so reaches the caller.
            perChgBizInfo.setOldComempId((Long) erManFile.get("cmpemp_id"));//任职经历
            perChgBizInfo.setOldDepempId((Long) erManFile.get("depemp_id"));//任职经历
            // The business effective date is the bill's effect date, which RegInitServiceImpl
            // fills from the trial period's expected regular date.
            perChgBizInfo.setBsed(billObj.getDate("effectdate"));// 登记单（入职登记单）中的生效日期。

            // Each key is an entity name and each value the primary keys of that entity that the
            // change must carry. Here that covers the employee's trial periods and trial period
            // results, the bill, the process and, optionally, the exam result.
            Map<String, List<Long>> dataRow = new HashMap<>();
            long employeeId = billObj.getLong("bemployee.id");
            List<Long> trialPeriodIds = IPersonAboutService.getInstance().buildTrailsPKs(employeeId, "hrpi_trialperiod");
            List<Long> trialPeriodRstIds = IPersonAboutService.getInstance().buildTrailsPKs(employeeId, "hrpi_trialperiodrst");
            dataRow.put("hrpi_trialperiod", trialPeriodIds);
            dataRow.put("hrpi_trialperiodrst", trialPeriodRstIds);

            dataRow.put("hdm_regbasebill", Collections.singletonList(billObj.getLong("id")));
            Long processId = RegProcessRepository.getRepository().queryPK(billObj.getLong("bemployee.id"));
            dataRow.put("hdm_regprocess", Collections.singletonList(processId));
            // The exam result key is added only when an id is found, so a bill without an exam
            // result sends four keys instead of five.
            Long examId = RegExamResultRepository.getRepository().queryPK(employeeId);
            if (!ObjectUtils.isEmpty(examId)) {
                dataRow.put("hdm_regexamresult", Collections.singletonList(examId));
            }

            perChgBizInfo.setDataRow(dataRow);
            bizInfoList.add(perChgBizInfo);
            perChgParam.setBizInfoList(bizInfoList);// action个数，对应dataRow的个数

            // The person-change service is asked to report back on this module's result queue.
            perChgParam.setResultCallBackQueue(HDM_REG_PERCHG_RESULT_QUEUE);

            //发送异动消息
            Map<String, Object> params = new HashMap<>();
            params.put("operatetype", 1020);
            params.put("billdata", perChgParam);
            // The logged string is built the same way as the published one, so the log shows the
            // exact payload.
            LOGGER.info(String.format("send to perchg:%s", JSONObject.toJSONString(params)));
            sendMQMessage(JSONObject.toJSONString(params));
        } catch (KDException exception) {
            LOGGER.error(exception.getMessage());
            // Only this bill is marked, wrapped as a one-element list.
            IRegBillService.getInstance().updateSyncStatus(Collections.singletonList(billObj), "0");
            return;
        }
        LOGGER.info("The bill id " + billObj.getString("id") + " have sent MQ_message to personChange ");
    }

    /**
     * A new publisher is made per message and closed in finally even when publish throws.
     */
    private void sendMQMessage(String params) {
        MessagePublisher pub = MQFactory.get().createSimplePublisher("hr", HPFS_PERCHG_QUEUE);
        try {
            pub.publish(params);
        } finally {
            pub.close();
        }
    }

    @Override
    public void effectReg(DynamicObject[] billObjs) {
        // The array overload has no null or empty guard, and every bill is routed by its own flag.
        Arrays.stream(billObjs).forEach(this::effectReg);
    }

    @Override
    public void effectReg(List<DynamicObject> billObjs) {
        // A null or empty list does nothing.
        if (billObjs == null || billObjs.isEmpty()) {
            return;
        }
        // The first bill's flag decides for the whole list. For flags [true, false], both bills go
        // to the handler in one call. For [false, true], the single overload routes each bill by
        // its own flag, so the first is built directly and the second goes to the handler alone.
        if (billObjs.get(0).getBoolean("affaction.isnewchgaction")) {
            RegEffectHPFSTemplateHandler.getInstance().saveHPFSEffectMessage(billObjs.toArray(new DynamicObject[0]));
            return;
        }
        billObjs.forEach(this::effectReg);
    }

    @Override
    public void updateReg(DynamicObject[] billObjs) {
        // Unlike the list overload below, this one returns on a null or empty array.
        if (billObjs == null || billObjs.length == 0) {
            return;
        }
        Arrays.stream(billObjs).forEach(this::updateReg);
    }

    @Override
    public void updateReg(List<DynamicObject> billObjs) {
        // No null guard: a null list throws.
        billObjs.forEach(this::updateReg);
    }

    @Override
    public void updateReg(DynamicObject billObj) {
        LOGGER.info("Starting to update reg  status" + billObj.getString("id"));
        try {
            // Every exception from the status sync is logged and swallowed, so the batch goes on
            // and the closing log line is written even when the sync failed.
            RegMQHelper.getInstance().syncProcessStatus(billObj.getLong("ermanfile.id"), true, false);
        } catch (Exception e) {
            LOGGER.error("syncProcessStatus error", e);
        }
        LOGGER.info("The bill id " + billObj.getString("id") + " have sent MQ_message to personChange ");
    }

    @Override
    public void delayReg(DynamicObject[] billObjs) {
        // No null guard; each bill is routed by its own flag.
        Arrays.stream(billObjs).forEach(this::delayReg);
    }

    @Override
    public void delayReg(List<DynamicObject> billObjs) {
        if (billObjs == null || billObjs.size() == 0) {
            return;
        }
        // Same first-bill rule as effectReg(List), using the wait-effect handler.
        if (billObjs.get(0).getBoolean("affaction.isnewchgaction")) {
            RegWaitEffectHPFSTemplateHandler.getInstance().saveHPFSEffectMessage(billObjs.toArray(new DynamicObject[0]));
            return;
        }
        billObjs.forEach(this::delayReg);
    }

    @Override
    public void delayReg(DynamicObject billObj) {
        if (billObj.getBoolean("affaction.isnewchgaction")) {
            RegWaitEffectHPFSTemplateHandler.getInstance().saveHPFSEffectMessage(new DynamicObject[]{billObj});
            return;
        }
        LOGGER.info("Starting to delay reg " + billObj.getString("id"));
        try {
            Long billId = billObj.getLong("id");
            PerChgParam perChgParam = new PerChgParam();
            perChgParam.setAppId("hdm");
            perChgParam.setUserId(1L);
            //新建异动
            List<PerChgBizInfo> bizInfoList = new ArrayList<>();
            PerChgBizInfo perChgBizInfo = new PerChgBizInfo();
            // A fixed delay action replaces the bill's own change action.
            perChgBizInfo.setActionId(RegActionConstants.REG_DELAY_ACTION_ID);//单据的变动动作  入职登记后续缓办
            perChgBizInfo.setBillId(billId);
            perChgBizInfo.setBillNo(billObj.getString("billno"));
            perChgBizInfo.setBillSource("hdm_regbasebill");//入职登记单
            perChgBizInfo.setOldPersonId(billObj.getLong("person.id"));
            perChgBizInfo.setOldEmployeeId(billObj.getLong("bemployee.id"));
            //查询任职经历
            Map<String, Object> erManFile = (Map<String, Object>) HRMServiceHelper.invokeHRService(
                    "hspm", "IHSPMService", "getErmanfile", new Object[]{billObj.getLong("ermanfile.id")});
            perChgBizInfo.setOldComempId((Long) erManFile.get("cmpemp_id"));//任职经历
            perChgBizInfo.setOldDepempId((Long) erManFile.get("depemp_id"));//任职经历
            // The effective date is the moment of sending, not the bill's effect date.
            perChgBizInfo.setBsed(new Date());

            // The data rows cover only the trial periods and the bill, not trial period results,
            // process or exam result.
            Map<String, List<Long>> dataRow = new HashMap<>(1);
            List<Long> empTrials = IPersonAboutService.getInstance().buildTrailsPKs(billObj.getLong("bemployee.id"),
                    "hrpi_trialperiod");
            dataRow.put("hrpi_trialperiod", empTrials);
            dataRow.put("hdm_regbasebill", Collections.singletonList(billObj.getLong("id")));
            perChgBizInfo.setDataRow(dataRow);

            bizInfoList.add(perChgBizInfo);
            perChgParam.setBizInfoList(bizInfoList);// action个数，对应dataRow的个数

            //发送异动消息
            Map<String, Object> params = new HashMap<>(2);
            params.put("operatetype", 1020);
            params.put("billdata", perChgParam);
            LOGGER.info(String.format("send to perchg:%s", JSONObject.toJSONString(params)));
            sendMQMessage(JSONObject.toJSONString(params));
        } catch (KDException exception) {
            // Unlike effectRegOld, the failure is rethrown, so a batch loop stops at this bill and
            // later bills are not sent.
            LOGGER.error(exception.getMessage());
            throw exception;
        }
        LOGGER.info("The bill id " + billObj.getString("id") + " have sent MQ_message to personChange ");
    }
}
