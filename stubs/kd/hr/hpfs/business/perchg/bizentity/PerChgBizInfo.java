// Stand-in for the host platform: one bill of a person-change request.
package kd.hr.hpfs.business.perchg.bizentity;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class PerChgBizInfo {

    private Long billId;

    private String billNo;

    private String billSource;

    private Long actionId;

    private Date bsed;

    private Long oldPersonId;

    private Long oldComempId;

    private Long oldDepempId;

    private Long oldEmployeeId;

    private Long oldErfileId;

    private Map<String, List<Long>> dataRow;

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBillSource() {
        return billSource;
    }

    public void setBillSource(String billSource) {
        this.billSource = billSource;
    }

    public Long getActionId() {
        return actionId;
    }

    public void setActionId(Long actionId) {
        this.actionId = actionId;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Long getOldPersonId() {
        return oldPersonId;
    }

    public void setOldPersonId(Long oldPersonId) {
        this.oldPersonId = oldPersonId;
    }

    public Long getOldComempId() {
        return oldComempId;
    }

    public void setOldComempId(Long oldComempId) {
        this.oldComempId = oldComempId;
    }

    public Long getOldDepempId() {
        return oldDepempId;
    }

    public void setOldDepempId(Long oldDepempId) {
        this.oldDepempId = oldDepempId;
    }

    public Long getOldEmployeeId() {
        return oldEmployeeId;
    }

    public void setOldEmployeeId(Long oldEmployeeId) {
        this.oldEmployeeId = oldEmployeeId;
    }

    public Long getOldErfileId() {
        return oldErfileId;
    }

    public void setOldErfileId(Long oldErfileId) {
        this.oldErfileId = oldErfileId;
    }

    public Map<String, List<Long>> getDataRow() {
        return dataRow;
    }

    public void setDataRow(Map<String, List<Long>> dataRow) {
        this.dataRow = dataRow;
    }
}
