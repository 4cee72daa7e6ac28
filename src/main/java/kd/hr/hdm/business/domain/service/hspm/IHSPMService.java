/*
 * Declares lookups of personnel file card fields, keyed by file id, employee number or platform
 * user id, with getInstance resolving the implementation through ServiceFactory.
 */
package kd.hr.hdm.business.domain.service.hspm;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.service.ServiceFactory;

public interface IHSPMService {
	static IHSPMService getInstance() {
		return ServiceFactory.getService(IHSPMService.class);
	}

	/**
	 * groupFieldName picks which card field becomes the map key. An empty name means id.
	 */
	Map<Object, Map<String, Object>> getCardFieldByErManFileIds(List<Long> erManFileIds, String groupFieldName);

	Map<String, Object> getCardFieldByErManFileId(Long erManFileId);

	DynamicObject[] listPrimaryErManFilesByEmpNumber(List<String> empNumberList);

	@Deprecated
	Map<Object, Map<String, Object>> getCardFieldByNumbers(List<String> numberList);

    /**
     * 通过bos平台用户ID获取人员信息
     */
    Map<Object, Map<String, Object>> getCardFieldByBosUserIds(List<Long> bosUserIds);
}
