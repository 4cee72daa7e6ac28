// Stand-in for the host platform: one bill's person change as the new change engine builds it: the bill,
// the change action, the changed rows per entity (entityRecord), the person params, the after-change
// employee and department employment, and the result.
package kd.sdk.hr.common.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;

public class PerChgBizInfoNew {

    private Long billId;

    private String billSource;

    private Long chgActionId;

    private Long chgRecordId;

    private Date effectivedate;

    private final List<DepempBean> depempList = new ArrayList<>();

    private final List<EmpBean> empList = new ArrayList<>();

    private final Map<String, List<ChgRecordEntryDto>> entityRecord = new LinkedHashMap<>();

    private final Map<String, Object> personParams = new HashMap<>();

    private boolean success = true;

    private String errMsg;

    public PerChgBizInfoNew() {
        personParams.put("data", new ArrayList<Map<String, Object>>());
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public String getBillSource() {
        return billSource;
    }

    public void setBillSource(String billSource) {
        this.billSource = billSource;
    }

    public Long getChgActionId() {
        return chgActionId;
    }

    public void setChgActionId(Long chgActionId) {
        this.chgActionId = chgActionId;
    }

    public Long getChgRecordId() {
        return chgRecordId;
    }

    public void setChgRecordId(Long chgRecordId) {
        this.chgRecordId = chgRecordId;
    }

    public Date getEffectivedate() {
        return effectivedate;
    }

    public void setEffectivedate(Date effectivedate) {
        this.effectivedate = effectivedate;
    }

    public List<DepempBean> getDepempList() {
        return depempList;
    }

    public List<EmpBean> getEmpList() {
        return empList;
    }

    public Map<String, List<ChgRecordEntryDto>> getEntityRecord() {
        return entityRecord;
    }

    public Map<String, Object> getPersonParams() {
        return personParams;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /** Marks the change failed with the message. */
    public void fail(String errMsg) {
        this.success = false;
        this.errMsg = errMsg;
    }
}
