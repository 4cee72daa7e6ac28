// Stand-in for the host platform: the change category of change actions, read from the store
// ("hpfs_chgaction" rows and the "hpfs_chgcategory" row each refers to).
package kd.sdk.hr.hpfs.utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class ChgActionUtils {

    /** Change action id to its change category row; actions without one are left out. */
    public static Map<Long, DynamicObject> getChgCategoryActionType(List<Long> chgActionIds) {
        Map<Long, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject action : DataStore.query("hpfs_chgaction", new QFilter[] {new QFilter("id", "in", chgActionIds)}, null, -1)) {
            if (action.getDynamicObject("chgcategory") != null) {
                result.put(action.getLong("id"), action.getDynamicObject("chgcategory"));
            }
        }
        return result;
    }
}
