// Stand-in for the host platform: a change-record request (JSON-serialized into a queue message).
package kd.hr.hpfs.business.perchg.executor.model;

public class ChgRecordExecutorDto {

    private String operation;

    private String billId;

    private String billNo;

    private String appId;

    private String resultCallBackQueue;

    private String billSource;

    private long bsed;

    private String actionId;

    private String personId;

    private String employeeId;

    private String managingScopeId;

    private String depEmpId;

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getResultCallBackQueue() {
        return resultCallBackQueue;
    }

    public void setResultCallBackQueue(String resultCallBackQueue) {
        this.resultCallBackQueue = resultCallBackQueue;
    }

    public String getBillSource() {
        return billSource;
    }

    public void setBillSource(String billSource) {
        this.billSource = billSource;
    }

    public long getBsed() {
        return bsed;
    }

    public void setBsed(long bsed) {
        this.bsed = bsed;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getManagingScopeId() {
        return managingScopeId;
    }

    public void setManagingScopeId(String managingScopeId) {
        this.managingScopeId = managingScopeId;
    }

    public String getDepEmpId() {
        return depEmpId;
    }

    public void setDepEmpId(String depEmpId) {
        this.depEmpId = depEmpId;
    }
}
