// Stand-in for the host platform: the remote services of the haos app (staffing), answering from the
// store's rows.
package kd.hr.hbp.business.servicehelper.remote;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;
import kd.hr.hbp.common.model.org.staff.StaffUseParam;

public final class Haos {

    private static final String ORG = "haos_adminorghr";

    private Haos() {
    }

    /** The staffing dimensions of a bill entity: its "haos_staffdimension" rows (entity, staffdimension, mapfield). */
    public static StaffResponse<List<Map<String, String>>> queryStaffDynamicdimension(String entity) {
        List<Map<String, String>> dimensions = new ArrayList<>();
        for (DynamicObject row : DataStore.query("haos_staffdimension", new QFilter[] {new QFilter("entity", "=", entity)}, "id", -1)) {
            Map<String, String> dimension = new LinkedHashMap<>();
            dimension.put("staffdimension", row.getString("staffdimension"));
            dimension.put("mapfield", row.getString("mapfield"));
            dimensions.add(dimension);
        }
        return new StaffResponse<>(true, dimensions, new ArrayList<>());
    }

    /** The current version of each org: {id text: {vid, name, belongcompany, isvirtualorg}}. */
    public static Map<String, Map<String, Object>> queryAdminOrgInfo(List<Long> boids) {
        Map<String, Map<String, Object>> orgs = new LinkedHashMap<>();
        for (DynamicObject org : BaseData.ofBoids(ORG, boids, null)) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("vid", org.getLong("id"));
            info.put("name", org.getString("name"));
            info.put("belongcompany", org.getLong("belongcompany"));
            info.put("isvirtualorg", org.getString("isvirtualorg"));
            orgs.put(String.valueOf(BaseData.boid(org)), info);
        }
        return orgs;
    }

    /**
     * The structure row of each org asked for, keyed by the id asked: a boid gives its current version's, a version
     * id that version's: {id text: {adminorgstructvid}}.
     */
    public static Map<String, Map<String, Object>> queryAdminOrgStruct(List<Long> ids) {
        Map<String, Map<String, Object>> orgs = new LinkedHashMap<>();
        for (DynamicObject org : BaseData.ofBoids(ORG, ids, null)) {
            orgs.put(String.valueOf(BaseData.boid(org)), struct(org));
        }
        for (DynamicObject org : DataStore.query(ORG, new QFilter[] {new QFilter("id", "in", ids)}, "id", -1)) {
            orgs.put(String.valueOf(org.getLong("id")), struct(org));
        }
        return orgs;
    }

    private static Map<String, Object> struct(DynamicObject org) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("adminorgstructvid", org.getLong("adminorgstruct"));
        return info;
    }

    /** The orgs with these numbers valid on the date: {number: {id (the org), enable, name}}. */
    public static Map<String, Map<String, Object>> queryAdminOrgByNumber(List<String> numbers, Date date) {
        Map<String, Map<String, Object>> orgs = new LinkedHashMap<>();
        for (DynamicObject org : BaseData.at(ORG, "number", numbers, date)) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("id", BaseData.boid(org));
            info.put("enable", org.getString("enable"));
            info.put("name", org.getString("name"));
            orgs.put(org.getString("number"), info);
        }
        return orgs;
    }

    /**
     * Staffing query: for each line, whether its org team has a free place. A "haos_staff" row (orgteam, staffcount,
     * usecount) is the staffing of a team; a team without one is not controlled. {success, data: "D" + depEmpId -> answer}.
     */
    public static StaffResponse<StaffQueryOutParamMap> getStaffUseInfoDetail(List<StaffQueryInParam> lines) {
        StaffQueryOutParamMap data = new StaffQueryOutParamMap();
        for (StaffQueryInParam line : lines) {
            DynamicObject staff = staff(line.getOrgTeamId());
            boolean allow = staff == null || staff.getInt("usecount") < staff.getInt("staffcount");
            data.put("D" + line.getDepEmpId(), new StaffQueryOutParam(allow, allow ? new ArrayList<>() : new ArrayList<>(List.of(full(staff)))));
        }
        return new StaffResponse<>(true, data, new ArrayList<>());
    }

    /**
     * The try phase of a staffing use (branch IHAOSStaffUseService). Each "haos_staffuse" row (bizbill, changeevent, orgteam)
     * is what a bill holds: a place taken in its new team (transfer in, "1050_S") or given back in its old one (transfer
     * out, "1070_S"). A line of the state before a change undoes what the bill holds for that event; any other line adds a
     * use. A team that would go over its staffing refuses the whole request (error code hrmp.haos.overStaffing): nothing
     * is written.
     */
    public static Object Try(StaffUseParam param) {
        Map<Long, Integer> changes = new LinkedHashMap<>();
        List<DynamicObject> released = new ArrayList<>();
        List<DynamicObject> added = new ArrayList<>();
        for (StaffUseInParam line : param.getStaffUseInParamList()) {
            int place = "1050_S".equals(line.getChangeEventNumber()) ? 1 : -1;
            if (line.isBeforeChange()) {
                for (DynamicObject use : DataStore.query("haos_staffuse", new QFilter[] {new QFilter("bizbill", "=", line.getBizBillId()),
                        new QFilter("changeevent", "=", line.getChangeEventNumber())}, "id", -1)) {
                    changes.merge(use.getLong("orgteam"), -place, Integer::sum);
                    released.add(use);
                }
            } else {
                DynamicObject use = DataStore.newRow("haos_staffuse");
                use.set("bizbill", line.getBizBillId());
                use.set("changeevent", line.getChangeEventNumber());
                use.set("orgteam", line.getOrgTeamId());
                changes.merge(line.getOrgTeamId(), place, Integer::sum);
                added.add(use);
            }
        }
        List<DynamicObject> teams = new ArrayList<>();
        changes.forEach((team, change) -> {
            DynamicObject staff = staff(team);
            if (staff != null) {
                if (change > 0 && staff.getInt("usecount") + change > staff.getInt("staffcount")) {
                    throw new KDBizException(null, new ErrorCode("hrmp.haos.overStaffing", full(staff)));
                }
                staff.set("usecount", staff.getInt("usecount") + change);
                teams.add(staff);
            }
        });
        teams.forEach(staff -> DataStore.save("haos_staff", staff));
        released.forEach(use -> DataStore.delete("haos_staffuse", new QFilter("id", "=", use.getPkValue()).toArray()));
        added.forEach(use -> DataStore.save("haos_staffuse", use));
        return null;
    }

    private static DynamicObject staff(Long orgTeamId) {
        DynamicObject[] rows = DataStore.query("haos_staff", new QFilter[] {new QFilter("orgteam", "=", orgTeamId)}, "id", 1);
        return rows.length == 0 ? null : rows[0];
    }

    private static String full(DynamicObject staff) {
        return "org " + staff.getLong("orgteam") + " is fully staffed: " + staff.getInt("usecount") + " of " + staff.getInt("staffcount");
    }
}
