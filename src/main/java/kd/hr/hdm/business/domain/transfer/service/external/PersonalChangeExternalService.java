/*
 * Fronts the personnel-change service for cross validation, both single and batch, and for looking
 * up a change action by name. TransferPersonChangeServiceImpl reads a success flag and a data
 * entry from both validation results.
 */
package kd.hr.hdm.business.domain.transfer.service.external;

import java.util.List;
import java.util.Map;

import kd.hr.hdm.business.domain.transfer.service.HdmDomainServiceFactory;

/**
 * 人事异动外部服务
 */
public interface PersonalChangeExternalService {

    static PersonalChangeExternalService getInstance() {
        return HdmDomainServiceFactory.getService(PersonalChangeExternalService.class);
    }

    /**
     * 单人人事异动交叉验证
     */
    Map<String, Object> invokerPerChgCrossValidate(Map<String, Object> paramMap);

    /**
     * 批量人事异动交叉验证
     */
    Map<String, Object> invokerBatchPerChgCrossValidate(List<Map<String, Object>> params);

    /**
     * 按名称查询异动操作
     */
    String invokerChgActionQuery(String entityName, String name);
}
