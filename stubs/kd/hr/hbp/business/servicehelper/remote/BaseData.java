// Stand-in for the host platform: the versions of base data (orgs, positions, standard positions, jobs)
// that the remote stand-ins answer from. A version row has its own id (the version id), "boid" (its
// business object; 0 = the row's own id), "bsed"/"bsled" (valid from/to; empty = open) and
// "iscurrentversion" ("0" = an old version).
package kd.hr.hbp.business.servicehelper.remote;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

final class BaseData {

    private BaseData() {
    }

    static long boid(DynamicObject row) {
        return row.getLong("boid") != 0L ? row.getLong("boid") : row.getLong("id");
    }

    /** The rows whose field is one of the values, valid on the date (current versions when the date is null). */
    static List<DynamicObject> at(String entity, String field, Collection<?> values, Date date) {
        return valid(DataStore.query(entity, new QFilter[] {new QFilter(field, "in", values)}, "id", -1), date);
    }

    /** The versions of these business objects valid on the date. */
    static List<DynamicObject> ofBoids(String entity, Collection<Long> boids, Date date) {
        List<DynamicObject> rows = valid(DataStore.query(entity, new QFilter[] {new QFilter("boid", "in", boids).or(new QFilter("id", "in", boids))}, "id", -1), date);
        rows.removeIf(row -> !boids.contains(boid(row)));
        return rows;
    }

    private static List<DynamicObject> valid(DynamicObject[] rows, Date date) {
        List<DynamicObject> valid = new ArrayList<>();
        for (DynamicObject row : rows) {
            if (date == null ? !"0".equals(row.getString("iscurrentversion"))
                    : (row.getDate("bsed") == null || !row.getDate("bsed").after(date)) && (row.getDate("bsled") == null || !row.getDate("bsled").before(date))) {
                valid.add(row);
            }
        }
        return valid;
    }

    /** A version as the remote services give it: its stored values with the version id and the boid. */
    static Map<String, Object> info(DynamicObject row) {
        Map<String, Object> info = new LinkedHashMap<>(row.getValues());
        info.put("boid", boid(row));
        return info;
    }

    static List<Map<String, Object>> infos(List<DynamicObject> rows) {
        List<Map<String, Object>> infos = new ArrayList<>();
        rows.forEach(row -> infos.add(info(row)));
        return infos;
    }
}
