/*
 * Looks up post-ask registration results in "hdm_regaskresult" for a list of employees and returns
 * them in a map, loading full objects when no property names are given and querying the named ones
 * otherwise.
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

public class RegAskResultRepository extends HRBaseServiceHelper {

    private static final RegAskResultRepository REPOSITORY;

    static {
        REPOSITORY = new RegAskResultRepository("hdm_regaskresult");
    }

    public RegAskResultRepository(String entityName) {
        super(entityName);
    }

    public static RegAskResultRepository getRepository(){
        return REPOSITORY;
    }

    /**
     * 查询询后登记详情
     */
    public Map<Long,DynamicObject> queryByPersonIds(List<Long> employeeIds, String[] selectProperties) {
        QFilter[] qFilters = {new QFilter("bemployee", "in", employeeIds)};
        DynamicObject[] askResults;
        if (selectProperties == null || selectProperties.length == 0) {
            askResults = REPOSITORY.loadDynamicObjectArray(qFilters);
        } else {
            askResults = REPOSITORY.query(String.join(",", selectProperties), qFilters);
        }
        if (askResults.length == 0) {
            // An empty result returns an empty mutable map instead of null.
            return new HashMap<>(0);
        }
        // The filter is on bemployee but the map is keyed by the "person" value, so lookups must
        // use that key; when two rows share a person, the later one in array order is kept.
        return Arrays.stream(askResults).collect(Collectors.toMap(askResult -> askResult.getLong("person"), askResult -> askResult, (v1, v2) -> v2));
    }

}
