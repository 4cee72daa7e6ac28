// Stand-in for the host platform: new ids for rows.
package kd.bos.orm;

import kd.bos.dataentity.metadata.IDataEntityType;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityNumber) {
        return DataStore.nextId();
    }

    public long genLongId(IDataEntityType type) {
        return DataStore.nextId();
    }
}
