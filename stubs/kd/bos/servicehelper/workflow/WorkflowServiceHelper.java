// Stand-in for the host platform: the workflow engine over its process instance rows ("wf_hiprocinst":
// processinstanceid, businesskey, superprocessinstanceid, endtime, endtype). Abandoning an instance ends
// it with end type "20".
package kd.bos.servicehelper.workflow;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class WorkflowServiceHelper {

    private static final String ENTITY = "wf_hiprocinst";

    /** The running top-level instance of the bill, or null when there is none. */
    public static Long getProcessInstanceIdByBusinessKey(String businessKey) {
        DynamicObject[] rows = DataStore.query(ENTITY, new QFilter[] {new QFilter("businesskey", "=", businessKey),
                new QFilter("superprocessinstanceid", "=", 0L), QFilter.isNull("endtime")}, null, 1);
        return rows.length == 0 ? null : rows[0].getLong("processinstanceid");
    }

    public static void abandon(Long processInstanceId) {
        for (DynamicObject row : DataStore.query(ENTITY, new QFilter[] {new QFilter("processinstanceid", "=", processInstanceId)}, null, -1)) {
            row.set("endtime", new Date());
            row.set("endtype", "20");
            DataStore.save(ENTITY, row);
        }
    }
}
