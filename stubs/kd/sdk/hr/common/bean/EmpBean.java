// Stand-in for the host platform: the after-change employee of a person change.
package kd.sdk.hr.common.bean;

public class EmpBean {

    private final Long aEmpId;

    public EmpBean(Long aEmpId) {
        this.aEmpId = aEmpId;
    }

    public Long getaEmpId() {
        return aEmpId;
    }
}
