/*
 * Carries four ids that travel together in a transfer coordination message: newDepEmpId, billId,
 * chgRecordId and msgSynActionId. Each is a nullable Long with a plain getter and setter, and
 * nothing is checked or defaulted.
 */
package kd.hr.hdm.business.domain.transfer.dto;

public class TransferCoordinationMsgDTO {
    private Long newDepEmpId;
    private Long billId;
    private Long chgRecordId;
    private Long msgSynActionId;

    public Long getBillId() {
        return this.billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Long getChgRecordId() {
        return this.chgRecordId;
    }

    public void setChgRecordId(Long chgRecordId) {
        this.chgRecordId = chgRecordId;
    }

    public Long getMsgSynActionId() {
        return this.msgSynActionId;
    }

    public void setMsgSynActionId(Long msgSynActionId) {
        this.msgSynActionId = msgSynActionId;
    }

    public Long getNewDepEmpId() {
        return this.newDepEmpId;
    }

    public void setNewDepEmpId(Long newDepEmpId) {
        this.newDepEmpId = newDepEmpId;
    }

    @Override
    public String toString() {
        // A null field prints as the word null, and the fields appear in the order they are
        // declared above.
        return "TransferCoordinationMsgDTO{newDepEmpId=" + this.newDepEmpId + ", billId=" + this.billId + ", chgRecordId=" + this.chgRecordId + ", msgSynActionId=" + this.msgSynActionId + '}';
    }
}
