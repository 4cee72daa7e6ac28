/*
 * Looks up job data for transfers. It returns grade-scheme ranges, level-scheme ranges and
 * job-class long names keyed by job id, and job versions keyed by code. Every method takes a date
 * that selects the version. JobExternalServiceImpl forwards each call to a single remote job
 * service.
 */
package kd.hr.hdm.business.domain.transfer.service.external;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hdm.business.domain.transfer.service.HdmDomainServiceFactory;

/**
 * 职位外部服务
 */
public interface JobExternalService {

    static JobExternalService getInstance() {
        return HdmDomainServiceFactory.getService(JobExternalService.class);
    }

    /**
     * 职位的职等范围，按职位id：{jobGradeScmId}
     */
    Map<Long, Map<String, Object>> getJobGradeRangeByJobId(List<Long> jobIds, Date date);

    /**
     * 职位的职级范围，按职位id：{jobLevelScmId}
     */
    Map<Long, Map<String, Object>> getJobLevelRangeByJobId(List<Long> jobIds, Date date);

    /**
     * 按编码查询职位（date 为空时取当前版本）：{data: DynamicObjectCollection[number, boid, enable, firstbsed]}
     */
    Map<String, Object> invokeQueryJobHisSimpleInfo(List<String> numbers, Date date);

    /**
     * 职位的职类长名称，按职位id
     */
    Map<Long, String> invokeGetJobClassLongNameByJobAndBsed(List<Long> jobIds, Date date);
}
