// Stand-in for the host platform: the in-memory store behind every entity, and the outboxes of the
// messages that jobs send. Queries give deep copies; saving merges the given fields into the stored row
// by id; every write is journalled in the open transaction (see TXHandle).
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    private static final Map<String, Map<Object, DynamicObject>> TABLES = new LinkedHashMap<>();

    private static final Map<String, List<Object>> OUTBOX = new LinkedHashMap<>();

    private static final AtomicLong IDS = new AtomicLong(1_000_000L);

    private DataStore() {
    }

    /** Empties the store and the outboxes. */
    public static synchronized void clear() {
        TABLES.clear();
        OUTBOX.clear();
    }

    public static synchronized Map<String, Map<Object, DynamicObject>> tables() {
        return TABLES;
    }

    public static long nextId() {
        return IDS.incrementAndGet();
    }

    /** A new row of the entity with no values. */
    public static DynamicObject newRow(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    public static synchronized DynamicObject find(String entity, Object id) {
        DynamicObject row = table(entity).get(key(id));
        return row == null ? null : row.copy();
    }

    public static synchronized DynamicObject[] query(String entity, QFilter[] filters, String orderBy, int top) {
        Stream<DynamicObject> rows = table(entity).values().stream()
                .filter(row -> filters == null || Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(row)));
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows = rows.sorted(order(orderBy));
        }
        if (top >= 0) {
            rows = rows.limit(top);
        }
        return rows.map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    /** Inserts or merges the row by id, giving it an id when it has none; returns the row. */
    public static synchronized DynamicObject save(String entity, DynamicObject row) {
        if (row.getPkValue() instanceof Number && ((Number) row.getPkValue()).longValue() == 0L) {
            row.set("id", nextId());
        }
        Object id = key(row.getPkValue());
        Map<Object, DynamicObject> table = table(entity);
        DynamicObject stored = table.get(id);
        TXHandle.record(entity, id, stored == null ? null : stored.copy());
        if (stored == null) {
            stored = newRow(entity);
            table.put(id, stored);
        }
        stored.getValues().putAll(row.copy().getValues());
        return row;
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        DynamicObject[] rows = query(entity, filters, null, -1);
        for (DynamicObject row : rows) {
            Object id = key(row.getPkValue());
            TXHandle.record(entity, id, table(entity).remove(id));
        }
        return rows.length;
    }

    /** Puts back a row as it was before a write (null: the row did not exist). */
    public static synchronized void restore(String entity, Object id, DynamicObject before) {
        if (before == null) {
            table(entity).remove(id);
        } else {
            table(entity).put(id, before);
        }
    }

    /** Keeps a sent message in the outbox of its channel. */
    public static synchronized void publish(String channel, Object message) {
        OUTBOX.computeIfAbsent(channel, key -> new ArrayList<>()).add(message);
    }

    public static synchronized Map<String, List<Object>> outbox() {
        return OUTBOX;
    }

    public static Object key(Object id) {
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        String text = String.valueOf(id);
        return text.matches("\\d+") ? Long.valueOf(text) : text;
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, key -> new LinkedHashMap<>());
    }

    private static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> comparator = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> one = (a, b) -> QFilter.compare(a.get(words[0]), b.get(words[0]));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                one = one.reversed();
            }
            comparator = comparator == null ? one : comparator.thenComparing(one);
        }
        return comparator;
    }

    /** Raises the id counter above the ids of loaded rows. */
    public static void reserveIds(Collection<Object> ids) {
        ids.stream().filter(Number.class::isInstance).mapToLong(id -> ((Number) id).longValue())
                .filter(id -> id >= IDS.get()).max().ifPresent(IDS::set);
    }
}
