/*
 * Reads regularization-process rows of entity hdm_regprocess through one shared instance. Single
 * lookups take an employee id. Bulk lookups return maps keyed either by person or by employee, and
 * in each map a repeated key keeps the later row.
 */
package kd.hr.hdm.business.repository;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正流程 Repository
 *
 */
public class RegProcessRepository extends HRBaseServiceHelper {
    private static final RegProcessRepository REPOSITORY = new RegProcessRepository("hdm_regprocess");

    public RegProcessRepository(String entityName) {
        super(entityName);
    }

    public static RegProcessRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * A null or empty field list loads the full object; otherwise only the comma-joined fields are
     * read.
     */
    public DynamicObject queryByEmployeeId(Long employeeId, String[] selectProperties) {
        QFilter[] filters = {new QFilter("bemployee", "=", employeeId)};
        return selectProperties == null || selectProperties.length == 0
                ? REPOSITORY.loadDynamicObject(filters)
                : REPOSITORY.queryOne(String.join(",", selectProperties), filters);
    }



    /**
     * Filters on person and keys the map by person, so a field list passed in needs person.
     */
    public Map<Long, DynamicObject> queryByPersonIds(List<Long> personIds, String[] selectProperties) {
        QFilter[] filters = {new QFilter("person", "in", personIds)};
        DynamicObject[] regProcessArray = selectProperties == null || selectProperties.length == 0
                ? REPOSITORY.loadDynamicObjectArray(filters)
                : REPOSITORY.query(String.join(",", selectProperties), filters);
        if (regProcessArray.length == 0) {
            return new HashMap<>();
        }
        return Arrays.stream(regProcessArray).collect(Collectors.toMap(dy -> dy.getLong("person"), dy -> dy, (v1, v2) -> v2));
    }

    /**
     * Filters and keys on bemployee. An empty result gives an empty map.
     */
    public Map<Long, DynamicObject> queryByEmployeeIds(List<Long> employeeIds, String[] selectProperties) {
        QFilter[] filters = {new QFilter("bemployee", "in", employeeIds)};
        DynamicObject[] regProcessArray = selectProperties == null || selectProperties.length == 0
                ? REPOSITORY.loadDynamicObjectArray(filters)
                : REPOSITORY.query(String.join(",", selectProperties), filters);
        if (regProcessArray.length == 0) {
            return new HashMap<>();
        }
        return Arrays.stream(regProcessArray).collect(Collectors.toMap(dy -> dy.getLong("bemployee"), dy -> dy, (v1, v2) -> v2));
    }

    /**
     * 员工的转正过程 id，没有时为 null
     */
    public Long queryPK(Long employeeId) {
        // Reads only the id of the row whose bemployee equals the given id.
        DynamicObject row = REPOSITORY.queryOne("id", new QFilter[]{new QFilter("bemployee", "=", employeeId)});
        return row == null ? null : row.getLong("id");
    }
}
