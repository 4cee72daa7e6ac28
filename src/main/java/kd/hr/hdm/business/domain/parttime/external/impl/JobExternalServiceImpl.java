/*
 * Forwards the job queries to remote services through InvokeHandler and casts each reply to a map.
 */
package kd.hr.hdm.business.domain.parttime.external.impl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.hr.hdm.business.domain.parttime.external.IJobExternalService;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeHandler;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeParam;

public class JobExternalServiceImpl implements IJobExternalService  {
    @Override
    public Map<String, Object> getDarkPositionByJob(List<Map<String, Object>> list) {
        // The remote call runs inside a TX.notSupported scope, which the try-with-resources closes
        // on every exit.
        try (TXHandle ignored = TX.notSupported()) {
            return (Map<String, Object>) InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hbpm", "IStandardPositionService", "addDarkPositionByJob"), list);
        } catch ( Exception e) {
            // Any failure, including a failed cast of the reply, reaches the caller only as a
            // KDBizException with a fixed message.
            throw new KDBizException("method getDarkPositionByJob error");
        }
    }

    @Override
    public Map<String, Object> selectJobHisInfo(List<Long> jobBoId, Date argDate) {
        // Unlike getDarkPositionByJob, this call has no transaction scope and no wrapping, so its
        // exceptions reach the caller unchanged.
        return (Map<String, Object>) InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hbjm", "IHBJMHisVerService", "selectJobHisinfo"), jobBoId, argDate);
    }


}
