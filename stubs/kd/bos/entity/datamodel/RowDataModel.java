// Stand-in for the host platform: the data model of an open form, over one row (the runner gives one for an
// IDataModel parameter from a stored row).
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public class RowDataModel implements IDataModel {

    private final DynamicObject row;

    public RowDataModel(DynamicObject row) {
        this.row = row;
    }

    @Override
    public Object getValue(String key) {
        return row.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        row.set(key, value);
    }

    @Override
    public DynamicObject getDataEntity() {
        return row;
    }
}
