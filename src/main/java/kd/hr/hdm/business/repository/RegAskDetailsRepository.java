/*
 * Reads ask-detail rows from "hdm_regaskdetails" by id, by id list or by employee.
 * queryByPersonIds keeps only rows flagged isnewest and nests them by employee and then by ask
 * person; getAskCompProgress builds on it to report, per employee, how many ask persons have a row
 * in status 1030 against how many ask persons there are. queryNewestExamIngByPersonIds returns the
 * newest rows in status 1020 as a flat array.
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

public class RegAskDetailsRepository  extends HRBaseServiceHelper {

    private static final RegAskDetailsRepository REPOSITORY;

    static {
        REPOSITORY = new RegAskDetailsRepository("hdm_regaskdetails");
    }

    public RegAskDetailsRepository(String entityName) {
        super(entityName);
    }

    public static RegAskDetailsRepository getRepository(){
        return REPOSITORY;
    }
    /**
     * 查询登记询问详情
     */
    public DynamicObject queryById(Long id,String[] selectProperties) {
        QFilter[] qFilters = {new QFilter("id", "in", id)};
        if (selectProperties == null || selectProperties.length == 0) {
            return REPOSITORY.loadDynamicObject(qFilters);
        } else {
            return REPOSITORY.queryOne(String.join(",", selectProperties), qFilters);
        }
    }
    /**
     * 查询登记询问详情
     */
    public Map<Long,DynamicObject> queryByIds(List<Long> ids,String[] selectProperties) {
        // Keyed by id in the returned map; if two rows shared an id the later one would be kept.
        QFilter[] qFilters = {new QFilter("id", "in", ids)};
        DynamicObject[] regAskDetails;
        if (selectProperties == null || selectProperties.length == 0) {
            regAskDetails = REPOSITORY.loadDynamicObjectArray(qFilters);
        } else {
            regAskDetails = REPOSITORY.query(String.join(",", selectProperties), qFilters);
        }
        if (regAskDetails.length == 0) {
            return new HashMap<>();
        }
        return Arrays.stream(regAskDetails).collect(Collectors.toMap(askDetail ->
                askDetail.getLong("id"), askDetail -> askDetail, (v1, v2) -> v2));
    }

    /**
     * 根据人员id查询员工最新一轮的登记询问详情
     */
    public Map<Long, Map<Long, List<DynamicObject>>> queryByPersonIds(List<Long> employeeIds, String[] selectProperties) {
        // Only rows whose isnewest is "1" are read.
        QFilter filter = new QFilter("bemployee","in",employeeIds);
        filter.and("isnewest","=","1");
        DynamicObject[] regAskDetailArray;
        if(selectProperties == null || selectProperties.length == 0){
            regAskDetailArray = REPOSITORY.loadDynamicObjectArray(new QFilter[]{filter});
        } else {
            regAskDetailArray = REPOSITORY.query(String.join(",", selectProperties), new QFilter[]{filter});
        }
        if(regAskDetailArray.length == 0){
            return new HashMap<>();
        }
        // Outer key is bemployee and inner key askperson.id, each inner list holding that ask
        // person's rows; callers passing properties should include both fields, as
        // getAskCompProgress does.
        Map<Long,List<DynamicObject>> regAskDetailsMap = Arrays.stream(regAskDetailArray).collect(Collectors.groupingBy(dy -> dy.getLong("bemployee")));
        Map<Long, Map<Long, List<DynamicObject>>> resultMap = new HashMap<>(regAskDetailsMap.size());
        regAskDetailsMap.forEach((employeeId, regAskDetails) -> resultMap.put(employeeId, regAskDetails.stream()
                .collect(Collectors.groupingBy(regAskDetailsDy -> regAskDetailsDy.getLong("askperson.id")))));
        return resultMap;
    }
    /**
     * 获取询问人员完成进度 已完成人数/询问总人数
     * @param employeeIds 员工人员id
     */
    public Map<Long, String> getAskCompProgress(List<Long> employeeIds) {
        // Fetches just these four fields rather than full objects.
        Map<Long,Map<Long,List<DynamicObject>>> regAskDetailsMap = queryByPersonIds(employeeIds,
                new String[]{"bemployee","person.id",
                        "status","askperson.id"});
        if(regAskDetailsMap.isEmpty()){
            return new HashMap<>();
        }
        Map<Long,String> askCompProgressMap = new HashMap<>(regAskDetailsMap.size());
        regAskDetailsMap.forEach((employeeId, askDetailsMap) -> {
            // Collects distinct ask person ids that have at least one row in status 1030, so an
            // ask person with two such rows is counted once.
            Set<Long> askCompPersonIdSet = new HashSet<>();
            askDetailsMap.forEach((askPersonId,askDetails) -> askDetails.stream()
                    .filter(dy -> HRStringUtils.equals(dy.getString("status"), "1030"))
                    .forEach(dy -> askCompPersonIdSet.add(dy.getLong("askperson.id"))));
            // Numerator is the count of distinct completed ask persons, denominator the count of
            // ask persons in the inner map; an employee with three ask persons, two of whom have a
            // 1030 row, gets "2/3". Employees without newest rows are not in the map at all.
            askCompProgressMap.put(employeeId,String.format("%s/%s", askCompPersonIdSet.size(), askDetailsMap.size()));
        });
        return askCompProgressMap;
    }

    /**
     * 根据人员id查询员工询问中的 登记询问详情
     * @param employeeIds 员工ID集合
     */
    public DynamicObject[] queryNewestExamIngByPersonIds(List<Long> employeeIds,String[] selectProperties) {
        // Like queryByPersonIds but with status 1020 added and no grouping, so the array comes
        // back as queried.
        QFilter filter = new QFilter("bemployee","in",employeeIds);
        filter.and("status","=","1020");
        filter.and("isnewest","=","1");
        if(selectProperties == null || selectProperties.length == 0){
            return REPOSITORY.loadDynamicObjectArray(new QFilter[]{filter});
        } else {
            return REPOSITORY.query(String.join(",", selectProperties), new QFilter[]{filter});
        }
    }
}
