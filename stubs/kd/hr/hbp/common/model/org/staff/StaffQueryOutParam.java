// Stand-in for the host platform: the staffing answer for one person: allowed or not, and why not.
package kd.hr.hbp.common.model.org.staff;

import java.io.Serializable;
import java.util.List;

public class StaffQueryOutParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean allow;

    private final List<String> reasonList;

    public StaffQueryOutParam(boolean allow, List<String> reasonList) {
        this.allow = allow;
        this.reasonList = reasonList;
    }

    public boolean isAllow() {
        return allow;
    }

    public List<String> getReasonList() {
        return reasonList;
    }
}
