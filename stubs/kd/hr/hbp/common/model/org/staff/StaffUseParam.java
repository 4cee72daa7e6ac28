// Stand-in for the host platform: a staffing use request, a list of lines.
package kd.hr.hbp.common.model.org.staff;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StaffUseParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<StaffUseInParam> staffUseInParamList = new ArrayList<>();

    public List<StaffUseInParam> getStaffUseInParamList() {
        return staffUseInParamList;
    }

    public void setStaffUseInParamList(List<StaffUseInParam> staffUseInParamList) {
        this.staffUseInParamList = staffUseInParamList;
    }
}
