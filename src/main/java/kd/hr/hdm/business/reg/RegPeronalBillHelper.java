/*
 * Looks up person-related data for probation. It maps persons to system users by matching user
 * number to person number, fetches the current user's person info and reads an employee's
 * employment-status category. Lazy singleton held in a nested holder class.
 */
package kd.hr.hdm.business.reg;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.service.hrpi.IHRPIService;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;
import kd.hr.hdm.business.repository.BosUserRepository;

/**
 * 转正人员信息帮助类
 */
public class RegPeronalBillHelper {

    private static final Log LOGGER = LogFactory.getLog(RegPeronalBillHelper.class);

    /**
     * The holder class loads on the first getInstance call and creates the instance then, without
     * explicit locking.
     */
    private static class RegPeronalBillHelperHolder {
        private static final RegPeronalBillHelper INSTANCE = new RegPeronalBillHelper();
    }

    private RegPeronalBillHelper() {
    }

    public static RegPeronalBillHelper getInstance() {
        return RegPeronalBillHelperHolder.INSTANCE;
    }

    /**
     * 根据人员查询对应的系统用户：用户编号与人员编号相同
     * @param personIds 人员id
     * @return 人员id -> 用户id，找不到用户的人员不在结果中
     */
    public Map<Long, Long> queryUserIdMap(List<Long> personIds) {
        // Returned as it is for null or empty input and when no person is found, so callers get a
        // mutable map and never null.
        Map<Long, Long> userIdMap = new HashMap<>(16);
        if (personIds == null || personIds.isEmpty()) {
            return userIdMap;
        }
        DynamicObject[] persons = IHRPIService.getInstance()
                .listFieldsFilterInfo("id,number", new QFilter("id", "in", personIds), "hrpi_person");
        if (persons == null || persons.length == 0) {
            LOGGER.warn("queryUserIdMap: no person found for {}", personIds);
            return userIdMap;
        }
        // The set drops repeated numbers before the user query.
        Set<String> numbers = Arrays.stream(persons).map(person -> person.getString("number")).collect(Collectors.toSet());
        DynamicObject[] users = BosUserRepository.getRepository().queryByNumbers(numbers, new String[]{"id", "number"});
        // If two users share a number, the merge function keeps the later one instead of letting
        // toMap throw.
        Map<String, Long> userIdByNumber = Arrays.stream(users)
                .collect(Collectors.toMap(user -> user.getString("number"), user -> user.getLong("id"), (v1, v2) -> v2));
        // Persons sharing a number map to the same user, and persons whose number matches no user
        // are left out; for example, persons 1 (P001) and 2 (P002) with only user 9 numbered P001
        // give {1=9}.
        for (DynamicObject person : persons) {
            Long userId = userIdByNumber.get(person.getString("number"));
            if (userId != null) {
                userIdMap.put(person.getLong("id"), userId);
            }
        }
        return userIdMap;
    }

    /**
     * 查询当前用户对应的人员信息（含 person：人员id）
     * @return 人员信息
     */
    public Map<String, Object> queryHRPersonMap() {
        return PersonExternalService.getInstance().queryHRPersonMap();
    }

    /**
     * 查询雇员的用工关系状态分类
     * @param employeeId 雇员id
     * @return 用工关系状态分类id，查不到时为 null
     */
    public Long queryLabRelStatusCls(long employeeId) {
        // The id is wrapped in a one-element list because the service works in batches.
        Map<Long, DynamicObject> statusMap = PersonExternalService.getInstance().invokeGetEmployeeStatus(Lists.newArrayList(employeeId));
        DynamicObject status = statusMap == null ? null : statusMap.get(employeeId);
        if (status == null) {
            LOGGER.warn("queryLabRelStatusCls: no status for employee {}", employeeId);
            return null;
        }
        return status.getLong("labrelstatuscls_id");
    }
}
