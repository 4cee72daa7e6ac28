/*
 * Save-time checks for transfer bills, each returned as a Predicate over one DataDiv (a bill
 * together with its validator context) or over a list of them. A failed check records its message
 * in the context under a key such as "validateBillStatus" or "validateStaffInfo". The bill-status
 * check rejects bills whose transferstatus is "3". The effect-date check passes through to
 * ITransferValidatorService. The two headcount checks query TransferStaffService and turn each
 * bill's answer into a pass or a recorded reason.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.entity.StaffIsUpdateJudgementVO;
import kd.hr.hdm.business.domain.transfer.entity.TransferStaffVO;
import kd.hr.hdm.business.domain.transfer.service.ITransferSaveValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hdm.common.transfer.enums.TransferStaffEnum;

/**
 * description: 暂存校验服务实现
 *
 */
public class TransferSaveValidatorServiceImpl implements ITransferSaveValidatorService {
    @Override
    public Predicate<DataDiv> validateBillStatus() {
        return (dataDiv) -> {
            DynamicObject transferbill = dataDiv.getDynamicObject();
            String transferStatus = transferbill.getString("transferstatus");
            if (HRStringUtils.equals(transferStatus, "3")) {
                // The person's name fills the %s placeholder of the localized message.
                dataDiv.getValidatorContext().setResult("validateBillStatus", String.format(ResManager.loadKDString("保存失败，%s的调动流程已终止。", "TransferSaveValidatorServiceImpl_1", "hr-hdm-business", new Object[0]),new Object[]{transferbill.getString("person.name")}));
                return false;
            } else {
                return true;
            }
        };
    }

    /**
     *
     * @param condition “更新”/“暂存” 等提交的具体条件
     * @param menuFlag 菜单标识
     * @param orgValidateConfig 组织关系任职校验
     * @param companyValidateConfig 公司关系任职校验
     */
    @Override
    public Predicate<List<DataDiv>> validateSavePostpatternEffctDate(String condition, String menuFlag, String orgValidateConfig, String companyValidateConfig) {
        // The shared validator is fetched and built each time the predicate is tested, and all
        // four settings are passed through unchanged.
        return dataDivs ->
                ITransferValidatorService.getInstance()
                        .validateBusinessFieldEffectDate(condition, menuFlag, orgValidateConfig, companyValidateConfig)
                        .test(dataDivs);
    }

    @Override
    public Predicate<DataDiv> validateStaffInfo(DynamicObject oldTransferBill) {
        return (dataDiv) -> {
            DynamicObject newTransferBill = dataDiv.getDynamicObject();
            // Without an old bill, update stays false, so only a bill whose billstatus is "A"
            // reaches the headcount query.
            boolean update = false;
            if (oldTransferBill != null) {
                StaffIsUpdateJudgementVO staffIsUpdateJudgementVO = new StaffIsUpdateJudgementVO(oldTransferBill, newTransferBill);
                update = staffIsUpdateJudgementVO.isUpdate();
            }
            String billStatus = (String) newTransferBill.get("billstatus");
            // billstatus must be present, because calling equals on a null value throws
            // NullPointerException.
            boolean isCommit = billStatus.equals("A");
            String condition = TransferStaffEnum.NEW.name();
            if (isCommit) {
                condition = TransferStaffEnum.NEW.name();
            }
            // For example, billstatus "B" with changed headcount-relevant fields queries with
            // UPDATE. Billstatus "B" with no change skips the query and passes.
            if (!isCommit && update) {
                condition = TransferStaffEnum.UPDATE.name();
            }
            if (isCommit || (!isCommit && update)) {
                StaffResponse<StaffQueryOutParamMap> staffUseInfoDetail
                        = TransferStaffService.getInstance().getStaffUseInfoDetail(condition, Collections.singletonList(newTransferBill));
                if (staffUseInfoDetail == null) {
                    dataDiv.getValidatorContext().setResult("validateStaffInfo", ResManager.loadKDString("调用编制查询接口异常请联系管理员", "TransferSaveValidatorServiceImpl_0",
                            "hr-hdm-business", new Object[0]));
                    return false;
                }
                StaffQueryOutParamMap data = staffUseInfoDetail.getData();
                // The answer map is keyed by TransferStaffVO.getQueryStaffKey, so the lookup uses
                // the same key for this bill.
                StaffQueryOutParam staffQueryOutParam = data.get(TransferStaffVO.getQueryStaffKey(newTransferBill));
                // A bill missing from the result gets the same message as a failed call.
                if (staffQueryOutParam == null) {
                    dataDiv.getValidatorContext().setResult("validateStaffInfo", ResManager.loadKDString("调用编制查询接口异常请联系管理员", "TransferSaveValidatorServiceImpl_0",
                            "hr-hdm-business", new Object[0]));
                    return false;
                }
                boolean allow = staffQueryOutParam.isAllow();
                if (!allow) {
                    // The reasons are joined by List.toString, so the message reads like
                    // "[reason1, reason2]".
                    dataDiv.getValidatorContext().setResult("validateStaffInfo", staffQueryOutParam.getReasonList().toString());
                    return false;
                }
            }
            return true;
        };
    }

    @Override
    public Predicate<List<DataDiv>> validateStaffInfo() {
        // The batch form always queries with NEW and makes one call for all bills. It returns
        // false only when the whole call fails. Failures for single bills are written into each
        // context while the predicate still returns true, so callers must read the contexts.
        return (dataDivs) -> {
            List<DynamicObject> transferBills = dataDivs.stream().map(DataDiv::getDynamicObject).collect(Collectors.toList());
            StaffResponse<StaffQueryOutParamMap> staffUseInfoDetail
                    = TransferStaffService.getInstance().getStaffUseInfoDetail(TransferStaffEnum.NEW.name(), transferBills);
            if (staffUseInfoDetail == null) {
                dataDivs.forEach(temp -> temp.getValidatorContext().setResult("validateStaffInfo", ResManager.loadKDString("调用编制查询接口异常请联系管理员", "TransferSaveValidatorServiceImpl_0",
                        "hr-hdm-business", new Object[0])));
                return false;
            }
            StaffQueryOutParamMap data = staffUseInfoDetail.getData();
            for (DataDiv dataDiv : dataDivs) {
                StaffQueryOutParam staffQueryOutParam = data.get(TransferStaffVO.getQueryStaffKey(dataDiv.getDynamicObject()));
                if (staffQueryOutParam == null) {
                    dataDiv.getValidatorContext().setResult("validateStaffInfo", ResManager.loadKDString("调用编制查询接口异常请联系管理员", "TransferSaveValidatorServiceImpl_0",
                            "hr-hdm-business", new Object[0]));
                    // continue skips the isAllow call on the missing entry and moves on to the
                    // next bill.
                    continue;
                }
                boolean allow = staffQueryOutParam.isAllow();
                if (!allow) {
                    dataDiv.getValidatorContext().setResult("validateStaffInfo", staffQueryOutParam.getReasonList().toString());
                }
            }
            return true;
        };
    }
}
