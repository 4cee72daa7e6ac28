/*
 * Sends every job lookup through InvokeHandler to the same remote service, IHBJMJobService in the
 * hbjm app. Each call passes the id or code list and then the date, by position, and casts the
 * returned Object to the declared map type without a check.
 */
package kd.hr.hdm.business.domain.transfer.service.external.impl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hdm.business.domain.transfer.service.external.JobExternalService;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeHandler;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeParam;

/**
 * 职位外部服务实现
 */
public class JobExternalServiceImpl implements JobExternalService {

    @Override
    public Map<Long, Map<String, Object>> getJobGradeRangeByJobId(List<Long> jobIds, Date date) {
        // The cast declares Long keys. If the remote map were keyed by another type, a get with a
        // Long job id would find nothing rather than fail.
        return (Map<Long, Map<String, Object>>) InvokeHandler.getInstance().invokeService(
                new InvokeParam("hrmp", "hbjm", "IHBJMJobService", "getJobGradeRangeByJobId"), jobIds, date);
    }

    @Override
    public Map<Long, Map<String, Object>> getJobLevelRangeByJobId(List<Long> jobIds, Date date) {
        return (Map<Long, Map<String, Object>>) InvokeHandler.getInstance().invokeService(
                new InvokeParam("hrmp", "hbjm", "IHBJMJobService", "getJobLevelRangeByJobId"), jobIds, date);
    }

    @Override
    public Map<String, Object> invokeQueryJobHisSimpleInfo(List<String> numbers, Date date) {
        // The date is forwarded as given, including null; the remote queryJobHisSimpleInfo decides
        // what a null date selects.
        return (Map<String, Object>) InvokeHandler.getInstance().invokeService(
                new InvokeParam("hrmp", "hbjm", "IHBJMJobService", "queryJobHisSimpleInfo"), numbers, date);
    }

    @Override
    public Map<Long, String> invokeGetJobClassLongNameByJobAndBsed(List<Long> jobIds, Date date) {
        return (Map<Long, String>) InvokeHandler.getInstance().invokeService(
                new InvokeParam("hrmp", "hbjm", "IHBJMJobService", "getJobClassLongNameByJobAndBsed"), jobIds, date);
    }
}
