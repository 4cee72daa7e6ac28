// Stand-in for the host platform: the remote services of the hrcs app (HR strategies and data permissions),
// answering from the store's rows.
package kd.hr.hbp.business.servicehelper.remote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.DimValueResult;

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
     * Data rule check: for each row of entity pageId, or line of its entries, that matches the filters, whether a
     * "hrcs_datarule" row (user, permitem, org) lets the user act on it under the permission item, by its org.
     */
    public static Map<Object, Boolean> matchDataRule(Long userId, String appId, String pageId, String permItemId, QFilter[] filters, Object extra) {
        Map<Object, Boolean> result = new HashMap<>();
        List<DynamicObject> rows = new ArrayList<>(List.of(DataStore.query(pageId, filters, null, -1)));
        for (DynamicObject bill : DataStore.query(pageId, null, null, -1)) {
            bill.getDataEntityType().getProperties().stream().filter(property -> !(property instanceof BasedataProp))
                    .flatMap(entry -> bill.getDynamicObjectCollection(entry.getName()).stream())
                    .filter(line -> Arrays.stream(filters).allMatch(filter -> filter.test(line))).forEach(rows::add);
        }
        for (DynamicObject row : rows) {
            result.put(row.getPkValue(), DataStore.query("hrcs_datarule", new QFilter[] {new QFilter("user", "=", userId),
                    new QFilter("permitem", "=", permItemId), new QFilter("org", "=", row.getLong("org"))}, null, 1).length > 0);
        }
        return result;
    }

    /**
     * The admin orgs the user may pick under the permission item: its "hrcs_datarule" rows (user, permitem,
     * org; org 0 = every org). Null when the user has none.
     */
    public static AuthorizedOrgResult getAuthorizedAdminOrgsF7(Long userId, String appId, String entity, String permItemId, String propKey) {
        DynamicObject[] rows = DataStore.query("hrcs_datarule", new QFilter[] {new QFilter("user", "=", userId),
                new QFilter("permitem", "=", permItemId)}, "id", -1);
        if (rows.length == 0) {
            return null;
        }
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        for (DynamicObject row : rows) {
            result.setHasAllOrgPerm(result.isHasAllOrgPerm() || row.getLong("org") == 0L);
            result.getHasPermOrgs().add(row.getLong("org"));
        }
        return result;
    }

    /**
     * The values of a permission dimension (a field of the "hrcs_datarule" rows, e.g. "org") that the user
     * may see under the permission item: all when one of the user's rows has "isall" 1.
     */
    public static DimValueResult getEntityDimValue(Long userId, String appId, String entityNumber, String permItemId, String dimension) {
        DimValueResult result = new DimValueResult();
        for (DynamicObject rule : rules(userId, permItemId)) {
            result.setAll(result.isAll() || rule.getBoolean("isall"));
            if (rule.get(dimension) != null) {
                result.getDimValueIds().add(rule.getLong(dimension));
            }
        }
        return result;
    }

    /** The admin orgs ("org" of the "hrcs_datarule" rows) the user holds the permission item on; all as above. */
    public static AuthorizedOrgResult getAuthorizedAdminOrgSet(Long userId, String appId, String entityNumber, String permItemId, String propKey) {
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        for (DynamicObject rule : rules(userId, permItemId)) {
            result.setHasAllOrgPerm(result.isHasAllOrgPerm() || rule.getBoolean("isall"));
            if (rule.getLong("org") != 0L) {
                result.getHasPermOrgs().add(rule.getLong("org"));
            }
        }
        return result;
    }

    private static DynamicObject[] rules(Long userId, String permItemId) {
        return DataStore.query("hrcs_datarule", new QFilter[] {new QFilter("user", "=", userId), new QFilter("permitem", "=", permItemId)}, "id", -1);
    }
}
