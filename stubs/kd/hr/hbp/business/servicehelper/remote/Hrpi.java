// Stand-in for the host platform: the remote services of the hrpi app (person master data), answering
// from the store's rows.
package kd.hr.hbp.business.servicehelper.remote;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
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

    /** For each row of the entity whose employee is one of these, a map of the given (dotted) properties (references as ids). */
    public static List<Map<String, Object>> listBatchPropEmployeeAttachs(List<Long> employeeIds, String properties, String entity) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject row : DataStore.query(entity, new QFilter[] {new QFilter("employee", "in", employeeIds)}, null, -1)) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (String property : properties.split(",")) {
                Object value = row.get(property.trim());
                values.put(property.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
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

    /** The rows of the entity with these ids. */
    public static DynamicObject[] listInfoById(List<Long> ids, String entity) {
        return DataStore.query(entity, new QFilter[] {new QFilter("id", "in", ids)}, null, -1);
    }

    /** The HR person of the current user (the person whose number is the user's number): {success, data: {person}}. */
    public static Map<String, Object> getPersonModelId() {
        DynamicObject user = DataStore.find("bos_user", RequestContext.get().getCurrUserId());
        DynamicObject[] persons = user == null ? new DynamicObject[0]
                : DataStore.query("hrpi_person", new QFilter[] {new QFilter("number", "=", user.getString("number"))}, "id", 1);
        Map<String, Object> result = new HashMap<>();
        result.put("success", persons.length > 0);
        result.put("data", persons.length == 0 ? null : new HashMap<>(Map.of("person", persons[0].getLong("id"))));
        return result;
    }

    /** The values of the employee's current employment relation ("hrpi_empentrel"); empty when none. */
    public static Map<String, Object> getEmpentrel(Long employeeId) {
        DynamicObject[] rows = DataStore.query("hrpi_empentrel", new QFilter[] {new QFilter("employee", "=", employeeId),
                new QFilter("iscurrentversion", "=", "1")}, "id", 1);
        return rows.length == 0 ? new LinkedHashMap<>() : new LinkedHashMap<>(rows[0].getValues());
    }

    /** The chargers ("charger" of "haos_adminorghr") of these orgs on the date: [{adminorg, person}]. */
    public static List<Map<String, Object>> getMainChargeInfoByOrg(List<Long> orgIds, Date date) {
        List<Map<String, Object>> chargers = new ArrayList<>();
        for (DynamicObject org : BaseData.ofBoids("haos_adminorghr", orgIds, date)) {
            if (org.getLong("charger") != 0L) {
                Map<String, Object> charger = new LinkedHashMap<>();
                charger.put("adminorg", BaseData.boid(org));
                charger.put("person", org.getLong("charger"));
                chargers.add(charger);
            }
        }
        return chargers;
    }

    /** The persons holding these work roles (current posts whose position has the role): [{workrole, person.id}]. */
    public static List<Map<String, Object>> getSuperiorByRole(List<Long> roleIds) {
        List<Map<String, Object>> holders = new ArrayList<>();
        for (DynamicObject post : DataStore.query("hrpi_empposorgrel", new QFilter[] {new QFilter("position.workrole", "in", roleIds),
                new QFilter("iscurrentversion", "=", "1")}, "id", -1)) {
            Map<String, Object> holder = new LinkedHashMap<>();
            holder.put("workrole", post.getLong("position.workrole"));
            holder.put("person.id", post.getLong("person"));
            holders.add(holder);
        }
        return holders;
    }

    /**
     * The direct leaders of each request {person (a key), tag, org, ...}: the charger of the org, or for a
     * leader's post (tag "1") the charger of the org's parent ("parentorg"): {key: [{person.id}]}.
     */
    public static Map<Long, List<Map<String, Object>>> listSuperior(List<Map<String, Object>> requests) {
        Map<Long, List<Map<String, Object>>> leaders = new LinkedHashMap<>();
        for (Map<String, Object> request : requests) {
            List<DynamicObject> orgs = BaseData.ofBoids("haos_adminorghr", Collections.singletonList(((Number) request.get("org")).longValue()), null);
            DynamicObject org = orgs.isEmpty() ? null : orgs.get(0);
            if (org != null && "1".equals(request.get("tag"))) {
                org = org.getDynamicObject("parentorg");
            }
            List<Map<String, Object>> ofPerson = new ArrayList<>();
            if (org != null && org.getLong("charger") != 0L) {
                ofPerson.add(Collections.singletonMap("person.id", org.getLong("charger")));
            }
            leaders.put(((Number) request.get("person")).longValue(), ofPerson);
        }
        return leaders;
    }

    /** The department employment ("hrpi_depemp") with this id, as its values (startdate, ...); empty when none. */
    public static Map<String, Object> getEmpOrgrel(Long depempId) {
        DynamicObject depemp = DataStore.find("hrpi_depemp", depempId);
        return depemp == null ? new LinkedHashMap<>() : new LinkedHashMap<>(depemp.getValues());
    }
}
