/*
 * Declares tutor lookups for employees and generic entity queries against the remote hrpi
 * services, with getInstance resolving the implementation through ServiceFactory.
 */
package kd.hr.hdm.business.domain.service.hrpi;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.service.ServiceFactory;

public interface IHRPIService {

	static IHRPIService getInstance() {
		return ServiceFactory.getService(IHRPIService.class);
	}

	List<Map<String, Object>> getTutorByEmployeeId(Long employee);

	Map<Long, List<String>> getTutorByEmployeeIds(List<Long> employeeIds);

	DynamicObject[] listFieldsFilterInfo(String selectProperties, QFilter qFilter, String entityNumber);

	DynamicObject[] listInfoById(List<Long> erManFileIdList, String fields);

	/**
	 * The result is keyed by person id and holds at most one record per person.
	 */
	Map<Long, DynamicObject> queryPrimaryErManFileByPersonIds(String[] selectProperties, List<Long> personIds);

}
