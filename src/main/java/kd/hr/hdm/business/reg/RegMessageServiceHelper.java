/*
 * Sends, retracts and deletes message-center notices. sendMessageNotices fills a MessageInfo with
 * the PC link passed in, a fixed mobile form link, the current user as sender and the employee
 * file as the linked business entity. It then lets any registered IProbationMessageNoticeService
 * extension change the finished object, sends it and returns the message id.
 */
package kd.hr.hdm.business.reg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.hr.hdm.business.reg.IProbationMessageNoticeService;

public class RegMessageServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(RegMessageServiceHelper.class);

    /**
     * Single-user form: wraps the id in a one-element list and sends through sendMessageNotices.
     */
    public static long sendMessageNotice(String contentUrl, Long userId, String messageTemplateNumber, long bizDataId, String tag) {
        return sendMessageNotices(contentUrl, Collections.singletonList(userId), messageTemplateNumber, bizDataId, tag);
    }

    public static long sendMessageNotices(String contentUrl, List<Long> userIds, String messageTemplateNumber, long bizDataId, String tag) {
        String client = UrlService.getDomainContextUrl();
        StringBuilder mobUrl = new StringBuilder(client);
        // A slash is added only when the context URL does not already end with one, so the mobile
        // path is joined with exactly one slash. trim is used only for this test, and the
        // untrimmed value stays in the link.
        if (!client.trim().endsWith("/")) {
            mobUrl.append('/');
        }
        mobUrl.append("mobile.html?form=").append("hdm_appdisable");

        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setType("message");
        messageInfo.setContentUrl(contentUrl);
        messageInfo.setMobContentUrl(mobUrl.toString());
        messageInfo.setUserIds(userIds);
        messageInfo.setSenderId(RequestContext.get().getCurrUserId());
        messageInfo.setSendTime(new Date(System.currentTimeMillis()));
        messageInfo.setTag(tag);
        messageInfo.setPubaccNumber("flowassist");
        messageInfo.setOperation("edit");
        messageInfo.setTemplateNumber(messageTemplateNumber);
        messageInfo.setEntityNumber("hspm_ermanfile");
        messageInfo.setBizDataId(bizDataId);
        LOGGER.info("sendMessageNotice param: {}", messageInfo);

        HRPluginProxy<IProbationMessageNoticeService> pluginProxy = new HRPluginProxy<>(null, IProbationMessageNoticeService.class,
                "kd.sdk.hr.hdm.business.reg.IProbationMessageNoticeService", null);
        // The extension runs after every field is set and before sending, so any change it makes
        // to this MessageInfo is what gets sent. The lambda returns null because no result is
        // needed.
        pluginProxy.callReplace(plugin -> {
            plugin.setMessageInfo(messageInfo);
            return null;
        });
        long messageId = MessageCenterServiceHelper.sendMessage(messageInfo);
        LOGGER.info("sendMessageNotice response: {}", messageId);
        return messageId;
    }

    public static void retractMessage(Long messageId) {
        MessageCenterServiceHelper.retractMessage(messageId);
    }

    public static void deleteMessage(Long messageId) {
        // The delete call takes a list, so the single id is wrapped in one.
        List<Object> msgIds = new ArrayList<>();
        msgIds.add(messageId);
        MessageCenterServiceHelper.deleteMessage(msgIds);
    }

}
