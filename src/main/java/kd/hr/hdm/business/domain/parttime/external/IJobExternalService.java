/*
 * Declares the job-related remote calls used by part-time logic, with the instance supplied by
 * ParttimeServiceFactory rather than constructed by callers.
 */
package kd.hr.hdm.business.domain.parttime.external;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hdm.business.domain.parttime.ParttimeServiceFactory;

public interface  IJobExternalService {
    /**
     * 工厂获得实例
     */
    static IJobExternalService getInstance() {
        return ParttimeServiceFactory.getService(IJobExternalService.class);
    }

    Map<String, Object> getDarkPositionByJob( List<Map<String, Object>>  selectedRows);

    Map<String, Object> selectJobHisInfo(List<Long> jobBoId, Date argDate);

}
