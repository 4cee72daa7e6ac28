// Stand-in for the host platform: the metadata of one entity (or entry): which fields refer to which
// entity and which fields are entry collections. Filled from the metadata resources by EntityMetadataCache.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.BasedataProp;

public class DynamicObjectType implements IDataEntityType {

    private final String name;

    private final Map<String, String> refs = new LinkedHashMap<>();

    private final Map<String, DynamicObjectType> entries = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }

    public DynamicPropertyCollection getProperties() {
        DynamicPropertyCollection properties = new DynamicPropertyCollection();
        refs.keySet().forEach(ref -> properties.add(new BasedataProp(ref)));
        entries.keySet().forEach(entry -> properties.add(() -> entry));
        return properties;
    }

    /** The entity a reference field points at, or null when the field is no reference. */
    public String getRefEntity(String field) {
        return refs.get(field);
    }

    public void addRef(String field, String entity) {
        refs.put(field, entity);
    }

    /** The type of an entry collection, or null when the field is no entry. */
    public DynamicObjectType getEntryType(String field) {
        return entries.get(field);
    }

    public DynamicObjectType addEntry(String field) {
        return entries.computeIfAbsent(field, key -> new DynamicObjectType(name + "." + key));
    }
}
