// Stand-in for the host platform: one person's line of a staffing query.
package kd.hr.hbp.common.model.org.staff;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class StaffQueryInParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long depEmpId;

    private Long dutyWorkRoleId;

    private Date effDate;

    private Long jobId;

    private Long jobLevelId;

    private Long laborRelTypeId;

    private Long orgTeamId;

    private Long personId;

    private Map<String, Object> other;

    private boolean update;

    public Long getDepEmpId() {
        return depEmpId;
    }

    public void setDepEmpId(Long depEmpId) {
        this.depEmpId = depEmpId;
    }

    public Long getDutyWorkRoleId() {
        return dutyWorkRoleId;
    }

    public void setDutyWorkRoleId(Long dutyWorkRoleId) {
        this.dutyWorkRoleId = dutyWorkRoleId;
    }

    public Date getEffDate() {
        return effDate;
    }

    public void setEffDate(Date effDate) {
        this.effDate = effDate;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public Long getJobLevelId() {
        return jobLevelId;
    }

    public void setJobLevelId(Long jobLevelId) {
        this.jobLevelId = jobLevelId;
    }

    public Long getLaborRelTypeId() {
        return laborRelTypeId;
    }

    public void setLaborRelTypeId(Long laborRelTypeId) {
        this.laborRelTypeId = laborRelTypeId;
    }

    public Long getOrgTeamId() {
        return orgTeamId;
    }

    public void setOrgTeamId(Long orgTeamId) {
        this.orgTeamId = orgTeamId;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Map<String, Object> getOther() {
        return other;
    }

    public void setOther(Map<String, Object> other) {
        this.other = other;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
