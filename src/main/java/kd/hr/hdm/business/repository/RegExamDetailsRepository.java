/*
 * Reads the newest probation examiner detail rows of entity hdm_regexamdetails through one shared
 * instance, loading full objects when no field list is given and otherwise querying the
 * comma-joined fields. Lookups by id return one row or an id-keyed map. Employee lookups group
 * rows by employee and examiner, and getExamCompProgress turns that grouping into a progress text
 * per employee.
 */
package kd.hr.hdm.business.repository;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 转正信息-转正考核人明细 Repository
 *
 */
public class RegExamDetailsRepository extends HRBaseServiceHelper {

    /**
     * Every query method below calls this instance rather than this, so they read
     * hdm_regexamdetails whatever entity name a separately built instance was given.
     */
    private static final RegExamDetailsRepository REPOSITORY = new RegExamDetailsRepository("hdm_regexamdetails");

    public RegExamDetailsRepository(String entityName) {
        super(entityName);
    }

    public static RegExamDetailsRepository getRepository() {
        return REPOSITORY;
    }
    /**
     * A null or empty selectProperties loads the whole object; otherwise the names are joined,
     * e.g. {"id","status"} becomes "id,status".
     */
    public DynamicObject queryById(Long id, String[] selectProperties) {
        QFilter[] filters = {new QFilter("id", "in", id)};
        return selectProperties == null || selectProperties.length == 0
                ? REPOSITORY.loadDynamicObject(filters)
                : REPOSITORY.queryOne(String.join(",", selectProperties), filters);
    }

    public Map<Long, DynamicObject> queryByIds(List<Long> ids, String[] selectProperties) {
        QFilter[] filters = {new QFilter("id", "in", ids)};
        DynamicObject[] regExamDetails = selectProperties == null || selectProperties.length == 0
                ? REPOSITORY.loadDynamicObjectArray(filters)
                : REPOSITORY.query(String.join(",", selectProperties), filters);
        if (regExamDetails.length == 0) {
            return new HashMap<>();
        }
        // Keys rows by id; a repeated id keeps the later row instead of throwing.
        return Arrays.stream(regExamDetails).collect(Collectors.toMap(examDetail -> examDetail.getLong("id"), examDetail -> examDetail, (v1, v2) -> v2));
    }
    /**
     * Returns employee id to examiner id to rows, limited to rows with isnewest = 1. Employees
     * without such rows are absent.
     */
    public Map<Long, Map<Long, List<DynamicObject>>> queryByPersonIds(List<Long> employeeIds, String[] selectProperties) {
        QFilter filter = new QFilter("bemployee", "in", employeeIds);
        filter.and("isnewest", "=", "1");
        DynamicObject[] regExamDetailArray = selectProperties == null || selectProperties.length == 0
                ? REPOSITORY.loadDynamicObjectArray(new QFilter[]{filter})
                : REPOSITORY.query(String.join(",", selectProperties), new QFilter[]{filter});
        if (regExamDetailArray.length == 0) {
            return new HashMap<>();
        }
        // Both groupings read bemployee and examperson.id, so a field list passed in needs those
        // two names.
        Map<Long, List<DynamicObject>> regExamDetailsMap = Arrays.stream(regExamDetailArray)
                .collect(Collectors.groupingBy(dy -> dy.getLong("bemployee")));
        Map<Long, Map<Long, List<DynamicObject>>> resultMap = new HashMap<>(regExamDetailsMap.size());
        regExamDetailsMap.forEach((employeeId, regExamDetails) -> {
            resultMap.put(employeeId, regExamDetails.stream().collect(Collectors.groupingBy(dy -> dy.getLong("examperson.id"))));
        });
        return resultMap;
    }
    /**
     * For each employee, counts distinct examiners having at least one row with status 1030 over
     * all distinct examiners. Example: examiners 11 and 13 have a 1030 row and 12 only a 1020 row,
     * giving "2/3".
     */
    public Map<Long, String> getExamCompProgress(List<Long> employeeIds) {
        Map<Long, Map<Long, List<DynamicObject>>> regExamDetailsMap = queryByPersonIds(employeeIds, new String[]{"bemployee", "person.id", "status", "examperson.id"});
        if (regExamDetailsMap.isEmpty()) {
            return new HashMap<>();
        }
        Map<Long, String> examCompProgressMap = new HashMap<>(regExamDetailsMap.size());
        regExamDetailsMap.forEach((employeeId , examDetailsMap) -> {
            // A set is used so several 1030 rows from one examiner count once.
            Set<Long> examCompPersonIdSet = new HashSet<>();
            examDetailsMap.forEach((examPersonId, examDetails) -> {
                examDetails.stream()
                        .filter(dy -> HRStringUtils.equals(dy.getString("status"), "1030"))
                        .forEach(dy -> examCompPersonIdSet.add(dy.getLong("examperson.id")));
            });
            examCompProgressMap.put(employeeId, String.format("%s/%s", examCompPersonIdSet.size(),examDetailsMap.size()));
        });
        return examCompProgressMap;
    }

    /**
     * Returns newest rows of the given employees whose status is 1020, as a flat array that may be
     * empty.
     */
    public DynamicObject[] queryNewestExamIngByPersonIds(List<Long> employeeIds, String[] selectProperties) {
        QFilter filter = new QFilter("bemployee", "in", employeeIds);
        filter.and("status", "=", "1020");
        filter.and("isnewest", "=", "1");
        return selectProperties == null || selectProperties.length == 0
                ? REPOSITORY.loadDynamicObjectArray(new QFilter[]{filter})
                : REPOSITORY.query(String.join(",", selectProperties), new QFilter[]{filter});
    }
}
