// Stand-in for the host platform: the remote services of the hpfs app (person changes), answering from the
// store. "hpfs_perchgcross" rows are the persons that bills in flight hold for their change (billid,
// billsource, status, and depemp, billno, effectdate, affaction of the bill). "hpfs_billchgaction" rows
// (billsource, chgaction) are the change actions a bill source may use.
package kd.hr.hbp.business.servicehelper.remote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public final class Hpfs {

    private Hpfs() {
    }

    /** Sets the status of the bill's cross records; returns how many were changed. */
    public static int updatePersonCrossData(Long billId, String billSource, String status) {
        DynamicObject[] rows = DataStore.query("hpfs_perchgcross", new QFilter[] {new QFilter("billid", "=", billId),
                new QFilter("billsource", "=", billSource)}, null, -1);
        for (DynamicObject row : rows) {
            row.set("status", status);
            DataStore.save("hpfs_perchgcross", row);
        }
        return rows.length;
    }

    /** The change actions (hpfs_chgaction) whose sign ("number" or "name") is one of the values, new or old style: {success, data: value -> row}. */
    public static Map<String, Object> getChgActionByNumberOrName(Map<String, Object> request) {
        String sign = (String) request.get("sign");
        Map<String, DynamicObject> data = new LinkedHashMap<>();
        for (DynamicObject action : DataStore.query("hpfs_chgaction", new QFilter[] {new QFilter(sign, "in", request.get("values")),
                new QFilter("isnewchgaction", "=", request.get("isNewChgAction"))}, "id", -1)) {
            data.put(action.getString(sign), action);
        }
        return result(data);
    }

    /** The ids of the change actions of the bill source: {success, data: [{id}]}. */
    public static Map<String, Object> getActionResByBillSource(String billSource) {
        return result(actions(billSource).stream().map(action -> Map.of("id", action.getPkValue())).collect(Collectors.toList()));
    }

    /** The ids of the change actions of the bill source: {data: [id]}. */
    public static Map<String, Object> getActionResByBill(String billSource) {
        return result(actions(billSource).stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
    }

    /** The change actions of the bill source, each as its values: {data: [{id, number, name, ...}]}. */
    public static Map<String, Object> getActionResByBillNew(String billSource) {
        return result(actions(billSource).stream().map(action -> new HashMap<>(action.getValues())).collect(Collectors.toList()));
    }

    /**
     * Cross check of person changes: for each request (depEmpId, billNo), the cross records that another bill holds
     * on the department employment and has not released (status 1040), each {crossValidRes "1", billNo, effectTime, actionName}: {success, data: depEmpId -> list}.
     */
    public static Map<String, Object> crossValidateBatch(List<Map<String, Object>> requests) {
        Map<Long, List<Map<String, Object>>> data = new LinkedHashMap<>();
        for (Map<String, Object> request : requests) {
            Long depEmpId = Long.valueOf(String.valueOf(request.get("depEmpId")));
            List<Map<String, Object>> crosses = new ArrayList<>();
            for (DynamicObject row : DataStore.query("hpfs_perchgcross", new QFilter[] {new QFilter("depemp", "=", depEmpId),
                    new QFilter("billno", "!=", request.get("billNo")), new QFilter("status", "!=", "1040")}, "id", -1)) {
                Map<String, Object> cross = new LinkedHashMap<>();
                cross.put("crossValidRes", "1");
                cross.put("billNo", row.getString("billno"));
                cross.put("effectTime", row.getDate("effectdate") == null ? 0L : row.getDate("effectdate").getTime());
                cross.put("actionName", row.getString("affaction.name"));
                crosses.add(cross);
            }
            data.put(depEmpId, crosses);
        }
        return result(data);
    }

    /** The same cross check for one request: {success, data: [cross record]}. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> crossValidate(Map<String, Object> request) {
        Map<Long, List<Map<String, Object>>> data = (Map<Long, List<Map<String, Object>>>) crossValidateBatch(List.of(request)).get("data");
        return result(data.values().iterator().next());
    }

    /**
     * Person change records ("hpfs_chgrecord") in the given statuses of the given employees, department employments,
     * ... (sign: the record's field): {success, data: id -> [record values]}.
     */
    public static Map<String, Object> getChgRecord(Map<String, Object> request) {
        String sign = (String) request.get("sign");
        Map<Long, List<Map<String, Object>>> data = new LinkedHashMap<>();
        for (DynamicObject row : DataStore.query("hpfs_chgrecord", new QFilter[] {new QFilter(sign, "in", request.get("signList")),
                new QFilter("status", "in", request.get("status"))}, "id", -1)) {
            data.computeIfAbsent(row.getLong(sign), key -> new ArrayList<>()).add(new LinkedHashMap<>(row.getValues()));
        }
        return result(data);
    }

    private static List<DynamicObject> actions(String billSource) {
        return Arrays.stream(DataStore.query("hpfs_billchgaction", new QFilter[] {new QFilter("billsource", "=", billSource)}, "id", -1))
                .map(row -> row.getDynamicObject("chgaction")).collect(Collectors.toList());
    }

    private static Map<String, Object> result(Object data) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }
}
