// Stand-in for the host platform: one line of a staffing use (occupy or release) request.
package kd.hr.hbp.common.model.org.staff;

public class StaffUseInParam extends StaffQueryInParam {

    private static final long serialVersionUID = 1L;

    private boolean beforeChange;

    private Long bizBillId;

    private String changeEventNumber;

    public boolean isBeforeChange() {
        return beforeChange;
    }

    public void setBeforeChange(boolean beforeChange) {
        this.beforeChange = beforeChange;
    }

    public Long getBizBillId() {
        return bizBillId;
    }

    public void setBizBillId(Long bizBillId) {
        this.bizBillId = bizBillId;
    }

    public String getChangeEventNumber() {
        return changeEventNumber;
    }

    public void setChangeEventNumber(String changeEventNumber) {
        this.changeEventNumber = changeEventNumber;
    }
}
