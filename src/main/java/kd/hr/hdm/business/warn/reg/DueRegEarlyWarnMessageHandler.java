/*
 * Builds the warning message as a link to the list view of form "hdm_regduepersonquerylist" under
 * the client's context path. The record argument is never read. As a result, each single message
 * and the merged message carry the same link.
 */
package kd.hr.hdm.business.warn.reg;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @Description 到期未转正预警通知消息自定义插件实现
 */
public class DueRegEarlyWarnMessageHandler implements IEarlyWarnMessageHandler {

    private static final Log LOGGER = LogFactory.getLog(DueRegEarlyWarnMessageHandler.class);

    @Override
    public EarlyWarnMessageInfo singleMessageBuilder(DynamicObject dynamicObject, EarlyWarnContext earlyWarnContext) {
        LOGGER.info("DueRegEarlyWarnMessageHandler.singleMessageBuilder start");

        String clientFullContextPath = RequestContext.get().getClientFullContextPath();
        // For a context path P the result is
        // "P?formId=bos_list&type=list&billFormId=hdm_regduepersonquerylist".
        String url = String.format("%s?formId=bos_list&type=list&billFormId=%s", clientFullContextPath,
                "hdm_regduepersonquerylist");

        EarlyWarnMessageInfo earlyWarnMessageInfo = new EarlyWarnMessageInfo();
        // Only the content URL is set here; no other message field is filled in by this handler.
        earlyWarnMessageInfo.setContentUrl(url);

        LOGGER.info("DueRegEarlyWarnMessageHandler.singleMessageBuilder end");

        return earlyWarnMessageInfo;
    }

    @Override
    public EarlyWarnMessageInfo mergeMessageBuilder(EarlyWarnContext earlyWarnContext) {
        // Passing null works because singleMessageBuilder never reads its record argument.
        return singleMessageBuilder(null, earlyWarnContext);
    }
}
