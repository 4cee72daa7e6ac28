/*
 * Supports the probation-confirmation detail pages. It re-sends reminders for inquiry and
 * evaluation details, picks result badge images by status and language, and resets a schedule row.
 * The two urge methods follow one flow: load the detail, delete its old message, rebuild the reply
 * link from the detail id and file id, choose the self or other template, and send a new message.
 * A lazily created singleton is reached through a holder class.
 */
package kd.hr.hdm.business.reg;

import java.util.Collections;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;

public class RegDetailInfoHelper {

    private static final Log LOGGER = LogFactory.getLog(RegDetailInfoHelper.class);

    /**
     * INSTANCE is created when the JVM first initializes this holder, which happens on the first
     * getInstance call.
     */
    private static class RegDetailInfoHelperHolder {
        private static final RegDetailInfoHelper INSTANCE = new RegDetailInfoHelper();
    }

    private RegDetailInfoHelper() {
    }

    public static final RegDetailInfoHelper getInstance() {
        return RegDetailInfoHelperHolder.INSTANCE;
    }

    /**
     * Returns 0 when no inquiry detail has the given id; otherwise returns the new message id from
     * sendMessageNotice. detailsId must parse as a long.
     */
    public Long urgeRegAsk(String detailsId, Long ermanFileId) {
        DynamicObject askDetailsObject = RegAskServiceHelper.DETAILS_SERVICE_HELPER
                .queryOne("message,person,bemployee,askperson", Long.valueOf(detailsId));
        if (askDetailsObject == null) {
            return 0L;
        }
        Long messageId = askDetailsObject.getLong("message");
        RegMessageServiceHelper.deleteMessage(messageId);
        Long person = askDetailsObject.getLong("person.id");
        Long askPerson = askDetailsObject.getLong("askperson.id");
        Long askDetailId = askDetailsObject.getLong("id");
        String contentUrl = UrlService.getDomainContextUrl() + "/?formId=hdm_regaskreply&detailId=" + askDetailId
                + "&ermanfile=" + ermanFileId;
        String messageTemplateNumber = "hdm_regask_other_urge";
        // Maps the employee's person id to a user id. When that user is also the asked person, the
        // yourself template is used. For example, person 100 mapping to user 7 with askperson 7
        // picks hdm_regask_yourself_urge.
        Map<Long, Long> userIdMap = RegPeronalBillHelper.getInstance()
                .queryUserIdMap(Collections.singletonList(person));
        if (askPerson.equals(userIdMap.get(person))) {
            messageTemplateNumber = "hdm_regask_yourself_urge";
        }
        String businessTag = ResManager.loadKDString("转正问询", "RegDetailInfoHelper_2", "hr-hdm-business");
        return RegMessageServiceHelper.sendMessageNotice(contentUrl, askPerson, messageTemplateNumber, ermanFileId,
                businessTag);
    }

    /**
     * Same flow as urgeRegAsk, run on the evaluation detail table with examperson as receiver, the
     * hdm_regexamreply form and the regexam templates.
     */
    public Long urgeRegExam(String detailsId, Long ermanFileId) {
        DynamicObject examDetailsObject = RegExamServiceHelper.DETAILS_SERVICE_HELPER
                .queryOne("message,person,bemployee,examperson", Long.valueOf(detailsId));
        if (examDetailsObject == null) {
            return 0L;
        }
        Long messageId = examDetailsObject.getLong("message");
        RegMessageServiceHelper.deleteMessage(messageId);
        Long person = examDetailsObject.getLong("person.id");
        Long examPerson = examDetailsObject.getLong("examperson.id");
        Long examDetailId = examDetailsObject.getLong("id");
        String contentUrl = UrlService.getDomainContextUrl() + "/?formId=hdm_regexamreply&detailId=" + examDetailId
                + "&ermanfile=" + ermanFileId;
        String messageTemplateNumber = "hdm_regexam_other_urge";
        Map<Long, Long> userIdMap = RegPeronalBillHelper.getInstance()
                .queryUserIdMap(Collections.singletonList(person));
        if (examPerson.equals(userIdMap.get(person))) {
            messageTemplateNumber = "hdm_regexam_yourself_urge";
        }
        String businessTag = ResManager.loadKDString("转正考评", "RegDetailInfoHelper_9", "hr-hdm-business");
        return RegMessageServiceHelper.sendMessageNotice(contentUrl, examPerson, messageTemplateNumber, ermanFileId,
                businessTag);
    }

    /**
     * Returns null for any status other than ALREADY_REGED or REJECT_REG. For those two statuses,
     * en_US gets its own image and every other language gets the default one.
     */
    public String getTrialPeriodResultImageWeb(String regStatus) {
        String imageUrl = null;
        Lang lang = RequestContext.get().getLang();
        if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)) {
            imageUrl = "/icons/pc/label/hr_zztg_130_120.png";
            if (Lang.en_US.equals(lang)) {
                imageUrl = "/icons/pc/label/hr_zztgyw_116_112.png";
            }
        }
        if (RegBusinessStatusEnum.REJECT_REG.getCode().equals(regStatus)) {
            imageUrl = "/icons/pc/label/hr_zzbtg_130_120.png";
            if (Lang.en_US.equals(lang)) {
                imageUrl = "/icons/pc/label/hr_zzbtgyw_116_112.png";
            }
        }
        return imageUrl;
    }

    /**
     * Mobile version of the web image method, with the same null and language rules.
     */
    public String getTrialPeriodResultImageMob(String regStatus) {
        String imageUrl = null;
        Lang lang = RequestContext.get().getLang();
        if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)) {
            imageUrl = "/icons/mobile/label/zztg_60_60.png";
            if (Lang.en_US.equals(lang)) {
                imageUrl = "/icons/mobile/label/pass_60_60.png";
            }
        }
        if (RegBusinessStatusEnum.REJECT_REG.getCode().equals(regStatus)) {
            imageUrl = "/icons/mobile/label/zzbtg_60_60.png";
            if (Lang.en_US.equals(lang)) {
                imageUrl = "/icons/mobile/label/fail_60_60.png";
            }
        }
        return imageUrl;
    }

    /**
     * Sets the sch_schedule row with the given id to status 0 inside a required transaction. Any
     * exception marks the transaction for rollback and is logged rather than rethrown, and the
     * handle is closed in every case.
     */
    public void setSchedule(String pkId) {
        TXHandle tx = TX.required();
        try {
            HRBaseServiceHelper schServiceHelper = new HRBaseServiceHelper("sch_schedule");
            DynamicObject schDy = schServiceHelper.queryOne("status", pkId);
            schDy.set("status", "0");
            schServiceHelper.updateOne(schDy);
        } catch (Exception e) {
            tx.setRollback(true);
            LOGGER.error("update sch_schedule exception:", e);
        } finally {
            tx.close();
        }
    }
}
