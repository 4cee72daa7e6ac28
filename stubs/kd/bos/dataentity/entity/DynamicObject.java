// Stand-in for the host platform: one row of an entity. A reference field holds the referenced id (Long,
// 0 = empty) and is resolved on read from the store; dotted paths resolve hop by hop; "ref_id" is the id
// of reference "ref". Empty values read as 0, false, BigDecimal.ZERO, or null for objects.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.DataStore;

public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;

    private final Map<String, Object> values = new LinkedHashMap<>();

    /** The referenced rows read so far, by entity and id: a row refers to the same object twice, as a loaded bill does. */
    private final Map<String, DynamicObject> resolved = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObject(DynamicObjectType type, Object pk) {
        this(type);
        if (pk != null) {
            set("id", pk);
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    @Override
    public Object getPkValue() {
        Object pk = values.get("id");
        return pk == null ? Long.valueOf(0L) : pk;
    }

    /** The stored values, references as ids (stand-in use). */
    public Map<String, Object> getValues() {
        return values;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getRefEntity(name) != null || type.getEntryType(name) != null;
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        String rest = dot < 0 ? null : path.substring(dot + 1);
        if (!values.containsKey(head) && head.endsWith("_id") && type.getEntryType(head) == null) {
            return refId(values.get(head.substring(0, head.length() - 3)));
        }
        if (type.getEntryType(head) != null) {
            return getDynamicObjectCollection(head);
        }
        // A field that was never set reads as null here. The platform's DynamicObject throws
        // ORMDesignException for a property its type does not declare.
        Object value = values.get(head);
        boolean ref = type.getRefEntity(head) != null || value instanceof DynamicObject;
        if (rest == null) {
            return ref ? resolve(head, value) : value;
        }
        if ("id".equals(rest) && (ref || value instanceof Number)) {
            return refId(value);
        }
        DynamicObject target = resolve(head, value);
        return target == null ? null : target.get(rest);
    }

    public void set(String name, Object value) {
        if (!values.containsKey(name) && name.endsWith("_id")) {
            values.put(name.substring(0, name.length() - 3), refId(value));
            return;
        }
        if (value instanceof Character) {
            value = value.toString();
        }
        if (type.getRefEntity(name) != null && !(value instanceof DynamicObjectCollection)) {
            value = refId(value);
        } else if (value instanceof DynamicObject && !"id".equals(name)) {
            DynamicObject row = (DynamicObject) value;
            String target = row.getDataEntityType() == null ? null : row.getDataEntityType().getName();
            if (target != null && target.indexOf('.') < 0 && refId(row) != 0L) {
                type.addRef(name, target);
                value = refId(row);
            }
        } else if (value instanceof Integer && "id".equals(name)) {
            value = ((Integer) value).longValue();
        }
        values.put(name, value);
    }

    public String getString(String path) {
        Object value = get(path);
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value.toString();
    }

    public long getLong(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return toNumber(value).longValue();
    }

    public int getInt(String path) {
        return toNumber(get(path)).intValue();
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public BigDecimal getBigDecimal(String path) {
        Object value = get(path);
        return value == null || "".equals(value) ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public Date getDate(String path) {
        return toDate(get(path));
    }

    public DynamicObject getDynamicObject(String path) {
        Object value = get(path);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectType entryType = type.getEntryType(name);
        DynamicObjectCollection collection = new DynamicObjectCollection(entryType == null ? type.addEntry(name) : entryType, this);
        values.put(name, collection);
        return collection;
    }

    public LocaleString getLocaleString(String path) {
        Object value = get(path);
        return value == null || value instanceof LocaleString ? (LocaleString) value : new LocaleString(value.toString());
    }

    /** A deep copy: entries and embedded rows are copied, references stay ids. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection source = (DynamicObjectCollection) value;
                DynamicObjectCollection rows = new DynamicObjectCollection(source.getDynamicCollectionItemPropertyType(), copy);
                source.forEach(row -> rows.add(row.copy()));
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).copy();
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            }
            copy.values.put(key, value);
        });
        return copy;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }

    private DynamicObject resolve(String field, Object value) {
        if (value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        long id = refId(value);
        String target = type.getRefEntity(field);
        if (id == 0L || target == null) {
            return null;
        }
        return resolved.computeIfAbsent(target + "#" + id, key -> {
            DynamicObject row = DataStore.find(target, id);
            return row != null ? row : new DynamicObject(kd.bos.entity.EntityMetadataCache.getDataEntityType(target), id);
        });
    }

    private static long refId(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return toNumber(value).longValue();
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof String && ((String) value).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) value);
        }
        return 0L;
    }

    /** Dates are kept as Date; text in "yyyy-MM-dd[ HH:mm:ss]" is read as a date. */
    public static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        String text = value.toString();
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
