// Stand-in for the host platform: the remote services of the hrpi app (person master data), answering
// from the store's rows.
package kd.hr.hbp.business.servicehelper.remote;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.sdk.hr.hpfs.business.mservice.helper.PersonChangeEngine;

public final class Hrpi {

    private Hrpi() {
    }

    /** The rows of the entity that match the filter (whole rows, whatever the fields). */
    public static DynamicObject[] listFieldsFilterInfo(String fields, QFilter filter, String entity) {
        return DataStore.query(entity, new QFilter[] {filter}, null, -1);
    }

    /** For each row of the entity whose employee is one of these, a map of the given (dotted) properties. */
    public static List<Map<String, Object>> listBatchPropEmployeeAttachs(List<Long> employeeIds, String properties, String entity) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject row : DataStore.query(entity, new QFilter[] {new QFilter("employee", "in", employeeIds)}, null, -1)) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (String property : properties.split(",")) {
                values.put(property.trim(), row.get(property.trim()));
            }
            result.add(values);
        }
        return result;
    }

    /** Employee id to its labour relation status row (hbss_laborrelstatus, with labrelstatuscls); employees without one are left out. */
    public static Map<Long, DynamicObject> getEmployeeStatus(List<Long> employeeIds) {
        Map<Long, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject employee : DataStore.query("hrpi_employee", new QFilter[] {new QFilter("id", "in", employeeIds)}, null, -1)) {
            if (employee.getDynamicObject("laborrelstatus") != null) {
                result.put(employee.getLong("id"), employee.getDynamicObject("laborrelstatus"));
            }
        }
        return result;
    }

    /** The values of the employee's current rows of the entity. */
    public static List<Map<String, Object>> listEmployeeAttachs(Long employeeId, String entity) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject row : DataStore.query(entity, new QFilter[] {new QFilter("employee", "=", employeeId),
                new QFilter("iscurrentversion", "=", "1")}, null, -1)) {
            result.add(new LinkedHashMap<>(row.getValues()));
        }
        return result;
    }

    /** Saves each edited current row as its next version, valid from today; the version it replaces ends the day before. */
    public static void reviseVersionBatch(List<DynamicObject> rows) {
        for (DynamicObject row : rows) {
            DynamicObject version = row.copy();
            version.set("boid", row.getLong("boid") != 0L ? row.getLong("boid") : row.getLong("id"));
            version.set("id", 0L);
            version.set("bsed", DynamicObject.toDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
            PersonChangeEngine.saveVersion(row.getDataEntityType().getName(), version);
        }
    }
}
