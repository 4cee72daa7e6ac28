/*
 * Sends a regularization status change to the person-change queue for one employee file, or hands
 * off to the newer change path when that is switched on. The file's employee, person and
 * employment ids come from a remote service call. Trial-period rows, the regularization process
 * row and, on request, the exam result row are gathered into one change entry, which is sent as
 * JSON. The class has a single shared instance and no mutable state.
 */
package kd.hr.hdm.business.mq.sender;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.common.HPFSTemplatePropertyHandler;
import kd.hr.hdm.business.reg.RegExamServiceHelper;
import kd.hr.hdm.business.reg.RegNewHpfsServiceHelper;
import kd.hr.hdm.business.reg.RegProcessServiceHelper;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.common.reg.constants.RegActionConstants;
import kd.hr.hpfs.business.perchg.bizentity.PerChgBizInfo;
import kd.hr.hpfs.business.perchg.bizentity.PerChgParam;

public class RegMQHelper {

    /**
     * The JVM builds the instance once, while initializing this holder class on the first
     * getInstance call.
     */
    private static final class RegMQHelperHolder {
        private static final RegMQHelper INSTANCE = new RegMQHelper();
    }

    private RegMQHelper() {

    }

    public static RegMQHelper getInstance() {
        return RegMQHelperHolder.INSTANCE;
    }

    private static final Log LOG = LogFactory.getLog(RegMQHelper.class);

    /**
     * Both flags only widen the data rows sent: isChangeStatus adds the process row and
     * isSynExamResult adds the exam result row. The trial-period rows are always included.
     */
    public void syncProcessStatus(Long erManFileId, boolean isChangeStatus, boolean isSynExamResult) {
        // When the new change action is configured, the old message below is never built or sent.
        if (HPFSTemplatePropertyHandler.isNewChgAction("hdm_reg_hpfs_new")) {
            RegNewHpfsServiceHelper.getInstance().regNewHpfsChg(erManFileId);
            return;
        }
        Map<String, Object> msg = new HashMap<>();
        // The receiving side reads the operation type under this key. The value is passed as it
        // stands.
        msg.put("operatetype", 1020);
        PerChgParam param = new PerChgParam();
        param.setAppId("hdm");
        param.setUserId(RequestContext.get().getCurrUserId());
        PerChgBizInfo bizInfo = new PerChgBizInfo();
        Map<String, List<Long>> dataRow = new HashMap<>();
        // The remote result is used as a map keyed by column name. Each id read below is cast
        // straight to Long.
        Map<String, Object> ermanfile = (Map<String, Object>) HRMServiceHelper.invokeHRService("hspm", "IHSPMService", "getErmanfile",
                new Object[]{erManFileId});
        bizInfo.setOldErfileId(erManFileId);
        bizInfo.setOldPersonId((Long) ermanfile.get("person_id"));
        Long employeeId = (Long) ermanfile.get("employee_id");
        bizInfo.setOldEmployeeId(employeeId);
        bizInfo.setOldComempId((Long) ermanfile.get("cmpemp_id"));
        bizInfo.setOldDepempId((Long) ermanfile.get("depemp_id"));
        bizInfo.setBsed(new Date());
        // The same employee filter picks both the process row and, when asked, the exam result
        // row.
        QFilter employeeFilter = new QFilter("bemployee","=", employeeId);
        List<Long> trialPeriodIds = IPersonAboutService.getInstance().buildTrailsPKs(employeeId, "hrpi_trialperiod");
        List<Long> trialPeriodRstIds = IPersonAboutService.getInstance().buildTrailsPKs(employeeId, "hrpi_trialperiodrst");
        dataRow.put("hrpi_trialperiod", trialPeriodIds);
        dataRow.put("hrpi_trialperiodrst", trialPeriodRstIds);
        // queryOne returns one matching process. Its id is both the bill id and, when status
        // changes, the process data row.
        DynamicObject process =RegProcessServiceHelper.PROCESS_SERVICE_HELPER.queryOne( "id,regstatus", employeeFilter);
        LOG.info("process regstatus:{}", process);
        if (isChangeStatus) {
            List<Long> processId = new ArrayList<>();
            processId.add(Long.valueOf(process.getLong("id")));
            dataRow.put("hdm_regprocess", processId);
        }

        bizInfo.setBillId(process.getLong("id"));
        // Appending the current millisecond time makes the source string differ from one send to
        // the next.
        bizInfo.setBillSource("hdm_regprocess" + System.currentTimeMillis());
        bizInfo.setActionId(RegActionConstants.REG_HALF_ACTION_ID);
        if (isSynExamResult) {
            DynamicObject exam = RegExamServiceHelper.RESULT_SERVICE_HELPER.queryOne("id",employeeFilter);
            List<Long> examId = new ArrayList<>();
            examId.add(Long.valueOf(exam.getLong("id")));
            dataRow.put("hdm_regexamresult", examId);
        }

        List<PerChgBizInfo> bizInfoList =new ArrayList<>();
        bizInfo.setDataRow(dataRow);
        bizInfoList.add(bizInfo);
        param.setBizInfoList(bizInfoList);
        msg.put("billdata", param);
        publish(JSONObject.toJSONString(msg), "hpfs_perchg_queue");
   }

    /**
     * A failed publish is only logged, so the caller never learns of it. The finally block closes
     * the publisher on both outcomes.
     */
    private void publish(String msg, String queueName) {
        MessagePublisher publisher = MQFactory.get().createSimplePublisher("hr", queueName);
        try {
            publisher.publish(msg);
        } catch (Exception e) {
            LOG.error("MQHelper.publish:", e);
        } finally {
            publisher.close();
        }
    }
}
