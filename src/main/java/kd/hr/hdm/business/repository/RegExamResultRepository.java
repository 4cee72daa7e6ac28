/*
 * Reads evaluation-result rows of entity hdm_regexamresult through one shared instance. It offers
 * a bulk lookup by employee ids and a single id lookup for one employee.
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
 * 转正信息-考核评估 Repository
 *
 */
public class RegExamResultRepository extends HRBaseServiceHelper {
    private static final RegExamResultRepository REPOSITORY = new RegExamResultRepository("hdm_regexamresult");

    public RegExamResultRepository(String entityName) {
        super(entityName);
    }

    public static RegExamResultRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * Filters on bemployee, but the returned map is keyed by each row's person value, and a
     * repeated key keeps the later row.
     */
    public Map<Long, DynamicObject> queryByPersonIds(List<Long> employeeIds, String[] selectProperties) {
        QFilter[] filters = {new QFilter("bemployee", "in", employeeIds)};
        DynamicObject[] examResults = selectProperties == null || selectProperties.length == 0
                ? REPOSITORY.loadDynamicObjectArray(filters)
                : REPOSITORY.query(String.join(",", selectProperties), filters);
        if (examResults.length == 0) {
            // An empty result gives an empty map rather than null.
            return new HashMap<>(0);
        }
        return Arrays.stream(examResults).collect(Collectors.toMap(examResult -> examResult.getLong("person"), examResult -> examResult, (v1, v2) -> v2));
    }

    /**
     * 员工的考核结果 id，没有时为 null
     */
    public Long queryPK(long employeeId) {
        // Only the id field is read. The primitive employeeId is boxed into an equality filter on
        // bemployee.
        DynamicObject row = REPOSITORY.queryOne("id", new QFilter[]{new QFilter("bemployee", "=", employeeId)});
        return row == null ? null : row.getLong("id");
    }
}
