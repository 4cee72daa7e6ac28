// Stand-in for the host platform: the remote services of the hrcs app (HR strategies and data permissions),
// answering from the store's rows.
package kd.hr.hbp.business.servicehelper.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public final class Hrcs {

    private Hrcs() {
    }

    /**
     * The HR business units of admin orgs: for each org and each of its business types, the "hrcs_hrbustrategy"
     * rows (adminorg, businesstype, hrbu) give {adminOrgId, hrBuId}. The second argument is not used.
     */
    public static List<Map<String, Long>> getHrBuByBusinessType(Map<Long, Set<Long>> orgBusinessTypes, Long viewType) {
        List<Map<String, Long>> result = new ArrayList<>();
        orgBusinessTypes.forEach((orgId, businessTypes) -> {
            for (DynamicObject row : DataStore.query("hrcs_hrbustrategy", new QFilter[] {new QFilter("adminorg", "=", orgId),
                    new QFilter("businesstype", "in", businessTypes)}, "id", -1)) {
                Map<String, Long> one = new LinkedHashMap<>();
                one.put("adminOrgId", orgId);
                one.put("hrBuId", row.getLong("hrbu"));
                result.add(one);
            }
        });
        return result;
    }

    /**
     * Data rule check: for each row of entity pageId that matches the filters, whether a "hrcs_datarule" row
     * (user, permitem, org) lets the user act on it under the permission item, by the row's org.
     */
    public static Map<Object, Boolean> matchDataRule(Long userId, String appId, String pageId, String permItemId, QFilter[] filters, Object extra) {
        Map<Object, Boolean> result = new HashMap<>();
        for (DynamicObject row : DataStore.query(pageId, filters, null, -1)) {
            result.put(row.getPkValue(), DataStore.query("hrcs_datarule", new QFilter[] {new QFilter("user", "=", userId),
                    new QFilter("permitem", "=", permItemId), new QFilter("org", "=", row.getLong("org"))}, null, 1).length > 0);
        }
        return result;
    }
}
