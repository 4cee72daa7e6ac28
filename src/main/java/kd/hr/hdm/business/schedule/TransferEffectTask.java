/*
 * Runs the transfer-bill effect service once per scheduled run, logging and swallowing any
 * exception so the task itself ends normally.
 */
package kd.hr.hdm.business.schedule;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hdm.business.domain.transfer.service.IEffectTransferService;

/**
 * 调动单生效定时任务
 **/
public class TransferEffectTask extends AbstractTask {

	private static final Log LOGGER = LogFactory.getLog(TransferEffectTask.class);

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> param) throws KDException {
		// A failure shows only in the log, not as a failed task run.
		try {
			IEffectTransferService.getInstance().excuteEffectTransfer();
		} catch (Exception exception) {
			LOGGER.error("TransferEffectTask error", exception);
		}
	}
}
