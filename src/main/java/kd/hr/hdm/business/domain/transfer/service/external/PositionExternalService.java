/*
 * Maintains dark positions through four batch calls: add, add by job, enable and disable. Each
 * takes a list of parameter maps and returns a result map. getInstance obtains the implementation
 * from HdmDomainServiceFactory.
 */
package kd.hr.hdm.business.domain.transfer.service.external;

import java.util.List;
import java.util.Map;

import kd.hr.hdm.business.domain.transfer.service.HdmDomainServiceFactory;

/**
 * 岗位外部服务：虚岗维护
 */
public interface PositionExternalService {

    static PositionExternalService getInstance() {
        return HdmDomainServiceFactory.getService(PositionExternalService.class);
    }

    Map<String, Object> invokerAddDarkPosition(List<Map<String, Object>> paramMaps);

    Map<String, Object> invokerEnableDarkPosition(List<Map<String, Object>> paramMaps);

    Map<String, Object> invokerDisableDarkPosition(List<Map<String, Object>> paramMaps);

    Map<String, Object> invokerAddDarkPositionByJob(List<Map<String, Object>> paramMaps);
}
