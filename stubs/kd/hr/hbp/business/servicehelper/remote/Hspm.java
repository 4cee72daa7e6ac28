// Stand-in for the host platform: the remote services of the hspm app (employee files), answering from
// the store's hspm_ermanfile rows and the rows they refer to.
package kd.hr.hbp.business.servicehelper.remote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public final class Hspm {

    private Hspm() {
    }

    /** The primary (empposrel.isprimary), business (businessstatus 1) files of the persons with these numbers. */
    public static DynamicObject[] listPrimaryErmanFilesByEmpnumber(List<String> numbers) {
        return DataStore.query("hspm_ermanfile", new QFilter[] {new QFilter("person.number", "in", numbers),
                new QFilter("empposrel.isprimary", "=", "1"), new QFilter("businessstatus", "=", "1")}, null, -1);
    }

    /**
     * The card of each file: its id, number, baselocation (its hrpi_baselocation row) and X_id of its person,
     * employee, org, group and affiliate org; the company, position, job, admin org and standard position of its
     * post (empposrel); the ids of its managing scope (cmpemp), department employment (depemp) with its post type
     * and status, labour relation type and status, location and country; the person's name, the post's
     * apositiontype; superiorinfo (the post's superior) and chargeinfo (the charger of the post's admin org) as
     * lists of {number}.
     */
    public static List<Map<String, Object>> getCardFields(List<Long> fileIds) {
        List<Map<String, Object>> cards = new ArrayList<>();
        for (DynamicObject file : DataStore.query("hspm_ermanfile", new QFilter[] {new QFilter("id", "in", fileIds)}, null, -1)) {
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("id", file.getLong("id"));
            card.put("number", file.getString("number"));
            card.put("baselocation", file.get("baselocation") == null ? null : file.getLong("baselocation"));
            for (String field : new String[] {"person", "employee", "org", "empgroup", "affiliateadminorg"}) {
                card.put(field + "_id", file.getLong(field));
            }
            for (String field : new String[] {"company", "position", "job", "adminorg", "stdposition"}) {
                card.put(field + "_id", file.getLong("empposrel." + field));
            }
            for (String[] field : new String[][] {{"cmpemp_id", "cmpemp"}, {"depemp_id", "depemp"}, {"managingscope_id", "cmpemp.managingscope"},
                    {"postype_id", "depemp.postype"}, {"posstatus_id", "depemp.posstatus"}, {"laborreltype_id", "empentrel.laborreltype"},
                    {"laborrelstatus_id", "employee.laborrelstatus"}, {"location_id", "baselocation.location"},
                    {"location_country_id", "baselocation.location.country"}}) {
                card.put(field[0], file.getLong(field[1]));
            }
            card.put("name", file.getString("person.name"));
            card.put("apositiontype", file.getString("empposrel.apositiontype"));
            card.put("superiorinfo", numbers(file.getString("empposrel.superior.number")));
            card.put("chargeinfo", numbers(file.getString("empposrel.adminorg.charger.number")));
            cards.add(card);
        }
        return cards;
    }

    private static List<Map<String, Object>> numbers(String number) {
        return number == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(Collections.singletonMap("number", number)));
    }

    /** The ids of the file's person, employee, managing scope (cmpemp) and department employment (depemp). */
    public static Map<String, Object> getErmanfile(Long fileId) {
        DynamicObject file = DataStore.find("hspm_ermanfile", fileId);
        Map<String, Object> result = new LinkedHashMap<>();
        for (String field : new String[] {"person", "employee", "cmpemp", "depemp"}) {
            result.put(field + "_id", file == null ? null : file.getLong(field));
        }
        return result;
    }

    /** Employee id to file id, for the files of these employees (current versions only when onlyCurrent). */
    public static Map<Long, Long> getErmanFileIdByEmployeeId(List<Long> employeeIds, Boolean onlyCurrent) {
        Map<Long, Long> result = new LinkedHashMap<>();
        QFilter current = Boolean.TRUE.equals(onlyCurrent) ? new QFilter("iscurrentversion", "=", "1") : null;
        for (DynamicObject file : DataStore.query("hspm_ermanfile", new QFilter[] {new QFilter("employee", "in", employeeIds), current}, null, -1)) {
            result.put(file.getLong("employee"), file.getLong("id"));
        }
        return result;
    }

    /** The person's primary (empposrel.isprimary), business (businessstatus 1) file; null when there is none. */
    public static DynamicObject getPrimaryErmanfFile(Long personId) {
        DynamicObject[] files = DataStore.query("hspm_ermanfile", new QFilter[] {new QFilter("person", "=", personId),
                new QFilter("empposrel.isprimary", "=", "1"), new QFilter("businessstatus", "=", "1")}, "id", 1);
        return files.length == 0 ? null : files[0];
    }

    /** Person id to the person's primary business file (as getPrimaryErmanfFile), for those that have one. */
    public static Map<Long, DynamicObject> listPrimaryErmanFile(List<Long> personIds) {
        Map<Long, DynamicObject> files = new LinkedHashMap<>();
        for (Long personId : personIds) {
            DynamicObject file = getPrimaryErmanfFile(personId);
            if (file != null) {
                files.put(personId, file);
            }
        }
        return files;
    }

    /** The files with these ids. */
    public static DynamicObject[] listErManFilesByPkIds(List<Long> fileIds) {
        return DataStore.query("hspm_ermanfile", new QFilter[] {new QFilter("id", "in", fileIds)}, "id", -1);
    }
}
