/*
 * Turns a transfer bill into staff service inputs: a StaffQueryInParam for querying, and
 * StaffUseInParam entries for recording use. The constructor reads every value from the bill at
 * once. The four gen...StaffParam methods return functions, and each one appends a single entry to
 * a StaffUseParam and returns it, so the functions can be chained with Function.andThen. The in
 * variants use the arealityorg, arealityjob and arealityposition ids with code 1050_S and
 * dimension data. The out variants use borg, bjob and bposition with code 1070_S and no dimension
 * data. The old variants mark their entry as before-change.
 */
package kd.hr.hdm.business.domain.transfer.entity;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;
import kd.hr.hbp.common.model.org.staff.StaffUseParam;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hdm.common.transfer.enums.TransferStaffEnum;

public class TransferStaffVO {
    private Long candidateId;
    /**
     * Change event number set on the entries built by both Out methods.
     */
    private static final String OUTSUBMIT_CHANGEEVENT_NUMBER = "1070_S";
    /**
     * Change event number set on the entries built by both In methods.
     */
    private static final String INSUBMIT_CHANGEEVENT_NUMBER = "1050_S";
    private Long bizBillId;
    private Boolean beforeChange;
    private Long personId;
    private Long depEmpId;
    private Long orgTeamId;
    private Long dutyWorkRoleId;
    private Long jobId;
    private Long jobLevelId;
    private Long laborRelTypeId;
    private Date effDate;
    private Long bJobId;
    private Long bDutyWorkRoleId;
    private Long bOrgTeamId;
    private Long bJobLevelId;
    private boolean isUpdate;

    /**
     * Person and bdepemp must be present on the bill, because their ids are read from the objects
     * directly; the other ids come through dotted getLong paths. jobLevelId and bJobLevelId are
     * always 0, and candidateId and beforeChange stay null until their setters run.
     */
    public TransferStaffVO(DynamicObject transferBill) {
        this.personId = transferBill.getDynamicObject("person").getLong("id");
        this.depEmpId = transferBill.getDynamicObject("bdepemp").getLong("id");
        this.orgTeamId = Long.valueOf(transferBill.getLong("arealityorg.id"));
        this.dutyWorkRoleId = Optional.ofNullable(Long.valueOf(transferBill.getLong("arealityposition.id"))).orElseGet(() -> {
            return 0L;
        });
        this.jobId = Optional.ofNullable(Long.valueOf(transferBill.getLong("arealityjob.id"))).orElseGet(() -> {
            return 0L;
        });
        this.jobLevelId = 0L;
        // The laborreltype id, effDate (from realitydate) and bill id are shared by in and out
        // entries; only org, job and position differ between them.
        this.laborRelTypeId = Long.valueOf(transferBill.getLong("laborreltype.id"));
        this.effDate = transferBill.getDate("realitydate");
        this.bizBillId = Long.valueOf(transferBill.getLong("id"));
        this.bJobId = Optional.ofNullable(Long.valueOf(transferBill.getLong("bjob.id"))).orElseGet(() -> {
            return 0L;
        });
        this.bJobLevelId = 0L;
        this.bDutyWorkRoleId = Optional.ofNullable(Long.valueOf(transferBill.getLong("bposition.id"))).orElseGet(() -> {
            return 0L;
        });
        this.bOrgTeamId = Optional.ofNullable(Long.valueOf(transferBill.getLong("borg.id"))).orElseGet(() -> {
            return 0L;
        });
    }

    public Long getPersonId() {
        return this.personId;
    }

    public Long getDepEmpId() {
        return this.depEmpId;
    }

    public Long getOrgTeamId() {
        return this.orgTeamId;
    }

    public Long getDutyWorkRoleId() {
        return this.dutyWorkRoleId;
    }

    public Long getJobId() {
        return this.jobId;
    }

    public Long getJobLevelId() {
        return this.jobLevelId;
    }

    public Long getLaborRelTypeId() {
        return this.laborRelTypeId;
    }

    public Date getEffDate() {
        return this.effDate;
    }

    public Long getCandidateId() {
        return this.candidateId;
    }

    public Long getBizBillId() {
        return this.bizBillId;
    }

    public Boolean getBeforeChange() {
        return this.beforeChange;
    }

    public Long getbJobId() {
        return this.bJobId;
    }

    public Long getbDutyWorkRoleId() {
        return this.bDutyWorkRoleId;
    }

    public Long getbOrgTeamId() {
        return this.bOrgTeamId;
    }

    public boolean isUpdate() {
        return this.isUpdate;
    }

    public void setCandidateId(Long candidateId) {
        this.candidateId = candidateId;
    }

    public void setBeforeChange(Boolean beforeChange) {
        this.beforeChange = beforeChange;
    }

    public Long getbJobLevelId() {
        return this.bJobLevelId;
    }

    /**
     * Builds a lookup key from the bdepemp id; for example, id 1001 gives D1001.
     */
    public static String getQueryStaffKey(DynamicObject transferBill) {
        return String.format("D%s", transferBill.getDynamicObject("bdepemp").get("id").toString());
    }

    /**
     * Fills the query from a fresh TransferStaffVO built from the passed bill, not from this
     * instance's fields.
     */
    public StaffQueryInParam genStaffQueryInParam(String condition, DynamicObject transferbill, List<Map<String, String>> dimension) {
        StaffQueryInParam staffQueryInParam = new StaffQueryInParam();
        TransferStaffVO transferStaffVO = new TransferStaffVO(transferbill);
        staffQueryInParam.setDepEmpId(transferStaffVO.getDepEmpId());
        staffQueryInParam.setDutyWorkRoleId(transferStaffVO.getDutyWorkRoleId());
        staffQueryInParam.setEffDate(transferStaffVO.getEffDate());
        staffQueryInParam.setJobId(transferStaffVO.getJobId());
        staffQueryInParam.setJobLevelId(transferStaffVO.getJobLevelId());
        staffQueryInParam.setLaborRelTypeId(transferStaffVO.getLaborRelTypeId());
        staffQueryInParam.setOrgTeamId(transferStaffVO.getOrgTeamId());
        staffQueryInParam.setPersonId(transferStaffVO.getPersonId());
        // Each dimension adds one entry to other, keyed by its staffdimension, with the value
        // getDimensionValue returns for its mapfield. When two dimensions share a staffdimension,
        // the later value wins, and other stays unset when there are no dimensions.
        if (dimension != null && !dimension.isEmpty()) {
            Map<String, Object> other = Maps.newHashMapWithExpectedSize(dimension.size());
            dimension.stream().forEach(item -> {
                other.put(item.get("staffdimension"), TransferStaffService.getInstance().getDimensionValue(item.get("mapfield"), transferbill));
            });
            staffQueryInParam.setOther(other);
        }
        // condition must be non-null, and the query is an update only when condition equals the
        // name of TransferStaffEnum.UPDATE.
        boolean isUpdate = condition.equals(TransferStaffEnum.UPDATE.name());
        staffQueryInParam.setUpdate(isUpdate);
        return staffQueryInParam;
    }

    public StaffUseParam genStaffUseParam(DynamicObject transferbill, StaffUseParam staffUseParam) {
        return staffUseParam;
    }

    public Function<StaffUseParam, StaffUseParam> genNewTransferInStaffParam(DynamicObject transferBill, boolean isUpdate, List<Map<String, String>> dimension) {
        // The bill is read when the function is applied, not when it is created, so the entry
        // reflects the bill as it is at that moment.
        return staffUseParam -> {
            TransferStaffVO transferStaffVO = new TransferStaffVO(transferBill);
            // The entry is appended in place to the passed param's list, which must be non-null
            // and accept additions. For example, applying an out function andThen an in function
            // to a param with an empty list leaves two entries, out first, then in.
            List<StaffUseInParam> staffUseInParamList = staffUseParam.getStaffUseInParamList();
            StaffUseInParam staffUseInParam = new StaffUseInParam();
            staffUseInParam.setDepEmpId(transferStaffVO.getDepEmpId());
            staffUseInParam.setDutyWorkRoleId(transferStaffVO.getDutyWorkRoleId());
            staffUseInParam.setEffDate(transferStaffVO.getEffDate());
            staffUseInParam.setJobId(transferStaffVO.getJobId());
            staffUseInParam.setJobLevelId(transferStaffVO.getJobLevelId());
            staffUseInParam.setLaborRelTypeId(transferStaffVO.getLaborRelTypeId());
            staffUseInParam.setOrgTeamId(transferStaffVO.getOrgTeamId());
            staffUseInParam.setPersonId(transferStaffVO.getPersonId());
            staffUseInParam.setBizBillId(transferStaffVO.getBizBillId());
            // An in entry carries the target org, job and position and is marked as not
            // before-change.
            staffUseInParam.setChangeEventNumber(INSUBMIT_CHANGEEVENT_NUMBER);
            staffUseInParam.setBeforeChange(false);
            staffUseInParam.setUpdate(isUpdate);
            // Dimension values are attached only to in entries, because the out builders never
            // call setDimensionInfo.
            setDimensionInfo(transferBill, staffUseInParam, dimension);
            staffUseInParamList.add(staffUseInParam);
            return staffUseParam;
        };
    }

    public Function<StaffUseParam, StaffUseParam> genNewTransferOutStaffParam(DynamicObject transferBill, boolean isUpdate) {
        // Builds the same entry as the in builder, but with the bill's bjob, bposition and borg
        // ids, the out change event and no dimension data.
        return staffUseParam -> {
            TransferStaffVO transferStaffVO = new TransferStaffVO(transferBill);
            List<StaffUseInParam> staffUseInParamList = staffUseParam.getStaffUseInParamList();
            StaffUseInParam staffUseInParam = new StaffUseInParam();
            staffUseInParam.setDepEmpId(transferStaffVO.getDepEmpId());
            staffUseInParam.setDutyWorkRoleId(transferStaffVO.getbDutyWorkRoleId());
            staffUseInParam.setEffDate(transferStaffVO.getEffDate());
            staffUseInParam.setJobId(transferStaffVO.getbJobId());
            staffUseInParam.setJobLevelId(transferStaffVO.getbJobLevelId());
            staffUseInParam.setLaborRelTypeId(transferStaffVO.getLaborRelTypeId());
            staffUseInParam.setOrgTeamId(transferStaffVO.getbOrgTeamId());
            staffUseInParam.setPersonId(transferStaffVO.getPersonId());
            staffUseInParam.setBizBillId(transferStaffVO.getBizBillId());
            staffUseInParam.setChangeEventNumber(OUTSUBMIT_CHANGEEVENT_NUMBER);
            staffUseInParam.setBeforeChange(false);
            staffUseInParam.setUpdate(isUpdate);
            staffUseInParamList.add(staffUseInParam);
            return staffUseParam;
        };
    }

    /**
     * Builds the same entry as genNewTransferInStaffParam, except that it is marked as
     * before-change.
     */
    public Function<StaffUseParam, StaffUseParam> genOldTransferInStaffParam(DynamicObject transferBill, boolean isUpdate, List<Map<String, String>> dimension) {
        return staffUseParam -> {
            TransferStaffVO transferStaffVO = new TransferStaffVO(transferBill);
            List<StaffUseInParam> staffUseInParamList = staffUseParam.getStaffUseInParamList();
            StaffUseInParam staffUseInParam = new StaffUseInParam();
            staffUseInParam.setDepEmpId(transferStaffVO.getDepEmpId());
            staffUseInParam.setDutyWorkRoleId(transferStaffVO.getDutyWorkRoleId());
            staffUseInParam.setEffDate(transferStaffVO.getEffDate());
            staffUseInParam.setJobId(transferStaffVO.getJobId());
            staffUseInParam.setJobLevelId(transferStaffVO.getJobLevelId());
            staffUseInParam.setLaborRelTypeId(transferStaffVO.getLaborRelTypeId());
            staffUseInParam.setOrgTeamId(transferStaffVO.getOrgTeamId());
            staffUseInParam.setPersonId(transferStaffVO.getPersonId());
            staffUseInParam.setBizBillId(transferStaffVO.getBizBillId());
            staffUseInParam.setChangeEventNumber(INSUBMIT_CHANGEEVENT_NUMBER);
            staffUseInParam.setUpdate(isUpdate);
            staffUseInParam.setBeforeChange(true);
            setDimensionInfo(transferBill, staffUseInParam, dimension);
            staffUseInParamList.add(staffUseInParam);
            return staffUseParam;
        };
    }

    /**
     * Builds other in the same way as genStaffQueryInParam: each staffdimension maps to its
     * mapfield's value from the bill, and the later duplicate wins. Nothing is set when dimension
     * is null or empty.
     */
    private void setDimensionInfo(DynamicObject transferBill, StaffUseInParam staffUseInParam, List<Map<String, String>> dimension) {
        if (dimension != null && !dimension.isEmpty()) {
            Map<String, Object> other = Maps.newHashMapWithExpectedSize(dimension.size());
            dimension.stream().forEach(item -> {
                other.put(item.get("staffdimension"), TransferStaffService.getInstance().getDimensionValue(item.get("mapfield"), transferBill));
            });
            staffUseInParam.setOther(other);
        }
    }

    /**
     * Builds the same entry as genNewTransferOutStaffParam, except that it is marked as
     * before-change.
     */
    public Function<StaffUseParam, StaffUseParam> genOldTransferOutStaffParam(DynamicObject transferBill, boolean isUpdate) {
        return staffUseParam -> {
            TransferStaffVO transferStaffVO = new TransferStaffVO(transferBill);
            List<StaffUseInParam> staffUseInParamList = staffUseParam.getStaffUseInParamList();
            StaffUseInParam staffUseInParam = new StaffUseInParam();
            staffUseInParam.setDepEmpId(transferStaffVO.getDepEmpId());
            staffUseInParam.setDutyWorkRoleId(transferStaffVO.getbDutyWorkRoleId());
            staffUseInParam.setEffDate(transferStaffVO.getEffDate());
            staffUseInParam.setJobId(transferStaffVO.getbJobId());
            staffUseInParam.setJobLevelId(transferStaffVO.getbJobLevelId());
            staffUseInParam.setLaborRelTypeId(transferStaffVO.getLaborRelTypeId());
            staffUseInParam.setOrgTeamId(transferStaffVO.getbOrgTeamId());
            staffUseInParam.setPersonId(transferStaffVO.getPersonId());
            staffUseInParam.setBizBillId(transferStaffVO.getBizBillId());
            staffUseInParam.setChangeEventNumber(OUTSUBMIT_CHANGEEVENT_NUMBER);
            staffUseInParam.setBeforeChange(true);
            staffUseInParam.setUpdate(isUpdate);
            staffUseInParamList.add(staffUseInParam);
            return staffUseParam;
        };
    }
}
