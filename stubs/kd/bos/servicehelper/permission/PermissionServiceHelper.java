// Stand-in for the host platform: function permissions. The store's "perm_orgperm" rows (user, appid,
// entity, permitem, org; org 0 = every org) give the orgs a user may use a permission item of an entity in.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {

    /** The user's orgs for the permission item; null when the user holds it nowhere. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        DynamicObject[] rows = DataStore.query("perm_orgperm", new QFilter[] {new QFilter("user", "=", userId),
                new QFilter("appid", "=", appId), new QFilter("entity", "=", entityNum), new QFilter("permitem", "=", permItemId)}, "id", -1);
        if (rows.length == 0) {
            return null;
        }
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject row : rows) {
            if (row.getLong("org") == 0L) {
                return new HasPermOrgResult(true, new ArrayList<>());
            }
            orgs.add(row.getLong("org"));
        }
        return new HasPermOrgResult(false, orgs);
    }
}
