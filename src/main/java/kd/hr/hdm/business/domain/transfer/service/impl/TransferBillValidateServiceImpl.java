/*
 * Answers yes/no questions about a transfer bill and keeps no state. It checks whether the bill's
 * auditstatus allows submit (A or G) or unsubmit (B). It also checks whether the current menu is
 * the side that started the bill, by comparing the model's originator value with the code for that
 * menu: 2 for in, 1 for out, 3 for apply.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillValidateService;

/**
 * description:调动单校验服务实现
 */
public class TransferBillValidateServiceImpl implements ITransferBillValidateService {

    /**
     * 审批状态(auditstatus)为暂存(A)、待重新提交(G)可提交
     */
    @Override
    public boolean isEnableSubmiteByAuditStatus(DynamicObject transferDy){
        String auditStatus = transferDy.getString("auditstatus");
        // A null or any other status returns false, since the comparison is called on the literal.
        if("A".equals(auditStatus)
                ||"G".equals(auditStatus)){
            return true;
        }
        return false;
    }

    /**
     * description: 审批状态(auditstatus)为已提交(B)可撤回
     * @param transferDy 调动单
     * @return boolean
     */
    @Override
    public boolean isEnableUnSubmitByAuditStatus(DynamicObject transferDy) {
        String auditStatus = transferDy.getString("auditstatus");
        // Only B, the submitted state, allows unsubmit; every other value, including null, gives
        // false.
        return "B".equals(auditStatus);
    }

    /**
     * description:
     * 判断当前菜单是否为单据发起方：调入对应发起方值2，调出对应1，调动申请对应3
     *
     * @param type 菜单类型(in/out/apply)
     * @param model 单据数据模型
     * @return 是发起方返回true
     */
    @Override
    public boolean isOrginor(String type, IDataModel model) {
        // 调入
        if (HRStringUtils.equals("in", type)
                && HRStringUtils.equals("2", (String) model.getValue("originator"))) {
            return true;
        }

        // 调出
        else if (HRStringUtils.equals("out", type)
                && HRStringUtils.equals("1", (String) model.getValue("originator"))) {
            return true;
        } else if (HRStringUtils.equals("apply", type)
                && HRStringUtils.equals("3", (String) model.getValue("originator"))) {
            return true;
        } else {
            // Any other menu type, including null, or a non-matching originator gives false; e.g.
            // type "in" with originator "1" returns false.
            return false;
        }
    }



}
