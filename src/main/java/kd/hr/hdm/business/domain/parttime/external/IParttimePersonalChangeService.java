/*
 * Declares single and batch cross-validation calls for personnel changes, with the instance
 * supplied by ParttimeServiceFactory.
 */
package kd.hr.hdm.business.domain.parttime.external;

import java.util.List;
import java.util.Map;

import kd.hr.hdm.business.domain.parttime.ParttimeServiceFactory;

public interface IParttimePersonalChangeService {

    static IParttimePersonalChangeService getInstance() {
        return ParttimeServiceFactory.getService(IParttimePersonalChangeService.class);
    }

    Map<String, Object> invokerSingleCrossValidate(Map<String, Object> paramMap);

    Map<String, Object> invokerBatchCrossValidate(List<Map<String, Object>> params);
}
