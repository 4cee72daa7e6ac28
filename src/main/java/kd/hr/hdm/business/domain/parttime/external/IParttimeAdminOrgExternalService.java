/*
 * Declares the organization, position, job-version and data-permission queries that part-time
 * logic makes to other services. getInstance returns the implementation registered with
 * ParttimeServiceFactory.
 */
package kd.hr.hdm.business.domain.parttime.external;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hdm.business.domain.parttime.ParttimeServiceFactory;

/**
 * hdm兼职行政组织外部服务
 *
 */
public interface IParttimeAdminOrgExternalService {

    /**
     * 工厂获得实例
     */
    static IParttimeAdminOrgExternalService getInstance() {
        return ParttimeServiceFactory.getService(IParttimeAdminOrgExternalService.class);
    }

    Map<String, Object> invokeQueryPositionHis(List<Long> positionIdList, Date date);

    Map<String, Object> invokeQueryPositionHisByVid(List<Long> positionIdVidList);

    Map<String, Object> invokeQueryStdPosition(List<Long> standardPositionIdList, Date date);

    /**
     * In ParttimeAdminOrgExternalServiceImpl, an empty list comes back both for a missing result
     * and for unrestricted access.
     */
    List<Long> invokeGetEntityDimValue(Object[] objects);

    Map<String, Object> selectJobHisVersionInfo(Map<Long, List<Date>> param);

    List<Long> invokeGetAuthorizedAdminOrgSet(String entityNumber, String permItemId, String propKey);
}
