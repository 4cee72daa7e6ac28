// Stand-in for the host platform: reads and writes the rows of one entity in the in-memory store.
// Queries return full rows (deep copies) whatever fields are selected.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Each method hands the entity name given at construction to DataStore, except count, which
 * queries the entity named in its own argument; the queryOne and loadDynamicObject forms give the
 * first row or null, the update forms all go through saveOne, and loading an array by keys leaves
 * out keys with no row.
 */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return DataStore.newRow(entityName);
    }

    public DynamicObjectCollection generateEmptyEntryCollection(DynamicObject parent, String entryKey) {
        return parent.getDynamicObjectCollection(entryKey);
    }

    public DynamicObject generateEmptyEntryDynamicObject(String entryKey) {
        return new DynamicObject(generateEmptyDynamicObject().getDynamicObjectCollection(entryKey).getDynamicCollectionItemPropertyType());
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return DataStore.query(entityName, filters, null, -1);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return DataStore.query(entityName, filters, orderBy, -1);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy, int top) {
        return DataStore.query(entityName, filters, orderBy, top);
    }

    public DynamicObject queryOne(Object pk) {
        return DataStore.find(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return DataStore.find(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, new QFilter[] {filter});
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return first(DataStore.query(entityName, filters, null, 1));
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters, String orderBy) {
        return first(DataStore.query(entityName, filters, orderBy, 1));
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return DataStore.query(entityName, filters, null, -1);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne(null, filters);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne(null, filter);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return DataStore.query(entityName, filters, null, -1);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return Arrays.stream(pks).map(pk -> DataStore.find(entityName, pk)).filter(Objects::nonNull).toArray(DynamicObject[]::new);
    }

    public int count(String entityName, QFilter[] filters) {
        return DataStore.query(entityName, filters, null, -1).length;
    }

    public boolean isExists(QFilter[] filters) {
        return DataStore.query(entityName, filters, null, 1).length > 0;
    }

    public int deleteByFilter(QFilter[] filters) {
        return DataStore.delete(entityName, filters);
    }

    public Object saveOne(DynamicObject row) {
        return DataStore.save(entityName, row);
    }

    public Object[] save(DynamicObject[] rows) {
        return Arrays.stream(rows).map(this::saveOne).toArray();
    }

    public Object[] save(DynamicObjectCollection rows) {
        return save(rows.toArray(new DynamicObject[0]));
    }

    public void update(DynamicObject[] rows) {
        save(rows);
    }

    public void updateOne(DynamicObject row) {
        saveOne(row);
    }

    public void updateDatas(DynamicObject[] rows) {
        save(rows);
    }

    private static DynamicObject first(DynamicObject[] rows) {
        return rows.length == 0 ? null : rows[0];
    }
}
