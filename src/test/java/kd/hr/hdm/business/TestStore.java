/*
 * Test helper that writes and reads rows of the shared DataStore by entity name.
 */
package kd.hr.hdm.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

/**
 * 测试数据：在替身存储中写入一行
 */
public final class TestStore {

    private TestStore() {
    }

    /** Saves a row given as field, value, field, value ... and returns it. */
    public static DynamicObject row(String entity, Object... fieldValues) {
        DynamicObject row = DataStore.newRow(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            Object value = fieldValues[i + 1];
            // int literals are widened to Long, so row(..., "id", 601) stores 601L and matches
            // later lookups by 601L. Arguments must come in name/value pairs, or reading the last
            // value overruns the array.
            row.set((String) fieldValues[i], value instanceof Integer ? Long.valueOf((Integer) value) : value);
        }
        return DataStore.save(entity, row);
    }

    public static DynamicObject find(String entity, Object id) {
        return DataStore.find(entity, id);
    }
}
