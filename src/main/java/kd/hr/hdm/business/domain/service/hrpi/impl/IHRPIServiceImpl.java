/*
 * Implements the hrpi lookups as thin wrappers over HRMServiceHelper.invokeHRMPService calls to
 * the IHRPIEmployeeService and IHRPIPersonSyncService endpoints. The two tutor methods ask
 * listBatchPropEmployeeAttachs for hrpi_emptutor rows and drop rows whose tutor_id is 0. On any
 * exception they log it and return an empty collection. queryPrimaryErManFileByPersonIds builds a
 * filter, passes it through listFieldsFilterInfo on hspm_ermanfile, then indexes the records by
 * person id.
 */
package kd.hr.hdm.business.domain.service.hrpi.impl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.domain.service.hrpi.IHRPIService;

public class IHRPIServiceImpl implements IHRPIService {

	private static final Log LOGGER = LogFactory.getLog(IHRPIServiceImpl.class);

	@SuppressWarnings("unchecked")
    @Override
    public List<Map<String, Object>> getTutorByEmployeeId(Long employeeId) {
        LOGGER.info("getTutorByEmployeeId employeeId:{}", employeeId);
        try {
            // Passes the employee id as a single-element list, the comma-separated fields to read,
            // and the entity name. The returned maps are read by those same field names.
            List<Map<String, Object>> result = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "listBatchPropEmployeeAttachs", new Object[]{
                    Collections.singletonList(employeeId), "tutor.name,tutor.headsculpture,tutor_id", "hrpi_emptutor"
            });
            LOGGER.info("getTutorByEmployeeId result:{}", JSON.toJSONString(result));
            // Rows whose tutor_id equals 0 are dropped. The rest are returned with their
            // tutor.name, tutor.headsculpture and tutor_id values.
            return result.stream().filter(item -> ((Long) item.get("tutor_id")).longValue() != 0L).collect(Collectors.toList());
        } catch (Exception e) {
            LOGGER.error("getTutorByEmployeeId error", e);
        }
        // This is reached only after an exception, so callers get an empty list rather than null.
        return new ArrayList<>();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public Map<Long, List<String>> getTutorByEmployeeIds(List<Long> employeeIds) {
        LOGGER.info("getTutorByEmployeeIds employeeIds:{}", employeeIds);
        try {
            List<Map<String, Object>> result = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "listBatchPropEmployeeAttachs", new Object[]{
                    employeeIds, "tutor.number,tutor_id,employee_id", "hrpi_emptutor"
            });
            LOGGER.info("getTutorByEmployeeId result:{}", JSON.toJSONString(result));
            // Surviving rows are grouped by employee_id, collecting each employee's tutor numbers
            // in order. For example, rows (employee 5, tutor A) and (employee 5, tutor B) give 5
            // -> [A, B]. The raw cast lets the Object keys stand as Long keys.
            return (Map) result.stream().filter(item -> ((Long) item.get("tutor_id")).longValue() != 0L).collect(Collectors.groupingBy(item -> item.get("employee_id"),
                    Collectors.mapping(item -> item.get("tutor.number"), Collectors.toList())));
        } catch (Exception e) {
            LOGGER.error("getTutorByEmployeeId error", e);
        }
        return new HashMap<>();
    }

	@Override
    public DynamicObject[] listFieldsFilterInfo(String selectFields, QFilter customFilter, String entityName) {
	    return (DynamicObject[]) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonSyncService", "listFieldsFilterInfo",
                new Object[]{selectFields, customFilter, entityName});
    }

	@Override
    public DynamicObject[] listInfoById(List<Long> ids, String entityName) {
	    return (DynamicObject[]) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonSyncService", "listInfoById",
                new Object[]{ids, entityName});
    }

	@Override
    public Map<Long, DynamicObject> queryPrimaryErManFileByPersonIds(String[] selectProperties, List<Long> personIds) {
	    // The outer and nests the isprimary and labrelstatusprd conditions together. All four
	    // conditions must hold for a record to match.
	    QFilter filter = new QFilter("person.id", "in", personIds)
                .and(new QFilter("businessstatus", "=", "1")) // 业务数据
                .and(new QFilter("empposrel.isprimary", "=", "1") // 主任职
                        .and(new QFilter("empentrel.labrelstatusprd", "=", Long.valueOf(1010L))));
        DynamicObject[] erManFiles = listFieldsFilterInfo(String.join(",", selectProperties), filter, "hspm_ermanfile");
        if (erManFiles.length == 0) {
            return new HashMap<>();
        }
        // If a person has several matching records, the later one in the array wins. Each person
        // id therefore maps to exactly one record.
        return Arrays.stream(erManFiles).collect(Collectors.toMap(dy -> dy.getLong("person.id"), dy -> dy, (v1, v2) -> v2));
    }

}
