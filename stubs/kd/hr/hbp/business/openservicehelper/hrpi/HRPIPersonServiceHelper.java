// Stand-in for the host platform: person look-ups of the hrpi app. A platform user (bos_user) is the
// person with the same number; its employee is the hrpi_employee row of that person.
package kd.hr.hbp.business.openservicehelper.hrpi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class HRPIPersonServiceHelper {

    /** {"data": {userId: {"employee": id}}} for the users that have an employee. */
    public static Map<String, Object> queryPersonInfoByUserIds(List<Long> userIds) {
        Map<Long, Map<String, Object>> data = new HashMap<>();
        for (DynamicObject user : DataStore.query("bos_user", new QFilter[] {new QFilter("id", "in", userIds)}, null, -1)) {
            for (DynamicObject employee : DataStore.query("hrpi_employee",
                    new QFilter[] {new QFilter("person.number", "=", user.getString("number"))}, null, 1)) {
                Map<String, Object> info = new HashMap<>();
                info.put("employee", employee.getLong("id"));
                data.put(user.getLong("id"), info);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("data", data);
        return result;
    }
}
