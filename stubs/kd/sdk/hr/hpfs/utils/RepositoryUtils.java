// Stand-in for the host platform: reads the rows of an entity of another app (all fields).
package kd.sdk.hr.hpfs.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class RepositoryUtils {

    public static DynamicObject[] queryDynamicObjects(String entity, String selectFields, QFilter[] filters) {
        return DataStore.query(entity, filters, null, -1);
    }
}
