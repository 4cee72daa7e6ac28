// Stand-in for the host platform: staffing answers by key ("D" + department assignment id).
package kd.hr.hbp.common.model.org.staff;

import java.util.HashMap;

public class StaffQueryOutParamMap extends HashMap<String, StaffQueryOutParam> {

    private static final long serialVersionUID = 1L;
}
