/*
 * Contract for resolving workflow process instance ids from bill business keys. The returned map
 * is keyed by business key, and the implementation is obtained through ServiceFactory via
 * getInstance.
 */
package kd.hr.hdm.business.reg.domain.service.workflow;

import java.util.List;
import java.util.Map;

import kd.hr.hdm.business.reg.domain.service.ServiceFactory;

public interface IRegWorkFlowService {

    static IRegWorkFlowService getInstance() {
        return ServiceFactory.getService(IRegWorkFlowService.class);
    }

    /**
     * 根据单据Id获取工作流实例Id
     * @param businessKeys 单据Id
     * @return 工作流实例Id
     */
    Map<String, Long> getProcessInstanceIdsByBusinessKeys(List<String> businessKeys);
}
