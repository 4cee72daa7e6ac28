// Stand-in for the host platform: the remote services of the haos app (staffing), answering from the
// store's rows.
package kd.hr.hbp.business.servicehelper.remote;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.org.staff.StaffResponse;

public final class Haos {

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
}
