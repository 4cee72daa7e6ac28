// Stand-in for the host platform: the data model of an open form, over one row (the runner gives one for an
// IDataModel parameter from a stored row). A value set goes to the outbox "form" ({"show": "value", "text", "key"}),
// as the form would show it.
package kd.bos.entity.datamodel;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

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
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("show", "value");
        shown.put("text", value);
        shown.put("key", key);
        DataStore.publish("form", shown);
    }

    @Override
    public DynamicObject getDataEntity() {
        return row;
    }
}
