/*
 * Builds field-change checks for a transfer form, where "a" fields hold the incoming (target)
 * values and "b" fields the outgoing (source) values. Each public method returns an HdmFunction
 * closure that takes the view, model and row index and reads the model only when it is invoked.
 * When a rule is broken, the closure clears or resets the offending target fields, shows an error
 * notification and returns false. The position, standard-position and job checks run only when
 * isInnerTransfer, which reads the bill's own action id, reports an inner-company transfer.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.transfer.service.HdmFunction;
import kd.hr.hdm.business.domain.transfer.service.ITransferPropertyChangeValidatorService;

public class TransferPropertyChangeValidatorServiceImpl implements ITransferPropertyChangeValidatorService {

    /**
     * 校验调入调出公司是否一致
     * @param keyComSource 调出公司
     * @param keyComTarget 调入公司
     * @param affActionId 事务类型
     */
    @Override
    public HdmFunction<IFormView, IDataModel, Integer, Boolean> isCompanyRemained(String keyComSource, String keyComTarget, long affActionId) {
        // Both company fields are read through the keys the caller supplies, so the same check
        // works for whichever field pair the form uses.
        return (view, model, rowIndex) -> {

            boolean result = true;
            // 调出公司
            DynamicObject comSource = (DynamicObject)model.getValue(keyComSource);
            // 调入公司
            DynamicObject comTarget = (DynamicObject)model.getValue(keyComTarget);
            // If either company is still empty, the check does not run and the closure returns
            // true, so a half-filled form is not blocked.
            if(null != comSource && null != comTarget){
                boolean comRemained = Objects.equals(comSource, comTarget);
                // 跨公司调动 且调入公司与调出公司相同
                if(comRemained && (affActionId == 1060L
                        || affActionId == 201060L)){
                    // The target company is cleared before the notice, and aorg and acompany are
                    // cleared after it, so the user has to pick the department again.
                    model.setValue(keyComTarget, null);
                    view.showErrorNotification(ResManager.loadKDString("跨公司调动时，调入公司应与调出公司不同，请重新选择调入部门。", "TransferPropertyChangeValidatorServiceImpl_1",
                            "hr-hdm-business", new Object[0]));
                    model.setValue("aorg", null);
                    model.setValue("acompany", null);
                    result = false;
                }
                // 公司内调动 且调入公司与调出公司不相同
                else if(!comRemained && (1050L == affActionId
                        || 201050L == affActionId )){
                    view.showErrorNotification(ResManager.loadKDString("公司内调动时，调入公司应与调出公司相同，请重新选择调入部门。", "TransferBillPropChangedEdit_3",
                            "hr-hdm-formplugin", new Object[0]));
                    model.setValue("aorg", null);
                    model.setValue("acompany", model.getValue("bcompany"));
                    result = false;
                }
                return result;
            }
            return true;
        };
    }

    @Override
    public HdmFunction<IFormView, IDataModel, Integer, Boolean> validatePosition(long affActionId) {
        return (view, model, rowIndex) -> {

            DynamicObject dy = model.getDataEntity();
            // 如果不是公司内调动不校验
            if (!this.isInnerTransfer(dy)) {
                return true;
            }
            boolean result = true;
            Object aPosition = model.getValue("aposition");
            Object bPosition = model.getValue("bposition");
            // A null bposition never counts as a match, so two empty positions do not raise an
            // error. The org comparison below does treat two nulls as equal.
            boolean comRemained = !Objects.isNull(bPosition) && Objects.equals(aPosition, bPosition);
            Object aOrg = model.getValue("aorg");
            Object bOrg = model.getValue("borg");
            boolean orgRemained = Objects.equals(aOrg, bOrg);
            String postPattern = (String)model.getValue("postpattern");
            // This check fires only in post pattern "1", and only when the org and the position
            // are both unchanged.
            if (orgRemained && comRemained && HRStringUtils.equals(postPattern, "1")) {
                model.setValue("aposition", null);
                view.showErrorNotification(ResManager.loadKDString("检测到调入岗位=调出岗位，请重新选择调入岗位",
                        "TransferPropertyChangeValidatorServiceImpl_2",
                        "hr-hdm-business", new Object[0]));
                result = false;
            }
            return result;
        };
    }

    @Override
    public HdmFunction<IFormView, IDataModel, Integer, Boolean> validateStPosition(long affActionId) {
        return (view, model, rowIndex) -> {

            DynamicObject dy = model.getDataEntity();
            // 如果不是公司内调动不校验
            if (!this.isInnerTransfer(dy)) {
                return true;
            }
            boolean result = true;
            Object aStdPosition = model.getValue("astposition");
            Object bStdPosition = model.getValue("bstposition");
            // This is the same rule as validatePosition, but for standard positions and post
            // pattern "0".
            boolean comRemained = !Objects.isNull(bStdPosition) && Objects.equals(aStdPosition, bStdPosition);
            String postPattern = (String)model.getValue("postpattern");
            Object aOrg = model.getValue("aorg");
            Object bOrg = model.getValue("borg");
            boolean orgRemained = Objects.equals(aOrg, bOrg);
            if (orgRemained && comRemained && HRStringUtils.equals(postPattern, "0")) {
                model.setValue("astposition", null);

                view.showErrorNotification(ResManager.loadKDString("检测到调入标准岗位=调出标准岗位，请重新选择调入标准岗位",
                        "TransferPropertyChangeValidatorServiceImpl_3",
                        "hr-hdm-business", new Object[0]));
                result = false;
            }
            return result;
        };
    }

    /**
     * 任职聘任不允许调入跟调出信息相同
     * @param affActionId 事务类型
     */
    @Override
    public HdmFunction<IFormView, IDataModel, Integer, Boolean> validateJob(long affActionId) {
        return (view, model, rowIndex) -> {

            DynamicObject dy = model.getDataEntity();
            // 如果不是公司内调动不校验
            if (!this.isInnerTransfer(dy)) {
                return true;
            }
            boolean result = true;
            Object aJob = model.getValue("ajob");
            Object bJob = model.getValue("bjob");
            boolean comRemained = !Objects.isNull(bJob) && Objects.equals(aJob, bJob);
            String postPattern = (String)model.getValue("postpattern");
            String bPostPattern = (String)model.getValue("bpostpattern");
            // Both the target pattern and the source pattern must be "2". If only one side is in
            // job mode, an identical job passes.
            boolean postPatternCompare = HRStringUtils.equals(postPattern, "2") && HRStringUtils.equals(bPostPattern, "2");
            Object aOrg = model.getValue("aorg");
            Object bOrg = model.getValue("borg");
            boolean orgRemained = Objects.equals(aOrg, bOrg);
            if (orgRemained && comRemained && postPatternCompare) {
                model.setValue("ajob", null);

                view.showErrorNotification(ResManager.loadKDString("检测到调入任职职位=调出任职职位，请重新选择调入任职职位",
                        "TransferPropertyChangeValidatorServiceImpl_4",
                        "hr-hdm-business", new Object[0]));
                result = false;
            }
            return result;
        };
    }

    /**
     * A transfer counts as inner for action 1050 or 201050. Any other non-zero action is not
     * inner. With action 0, equal target and source company ids decide, so two zero ids also count
     * as inner.
     */
    public boolean isInnerTransfer(DynamicObject dy) {
        long affActionId = dy.getLong("affaction.id");
        if (affActionId == 1050L ||
                affActionId == 201050L) {
            return true;
        }
        // 未选事务类型时按调入调出公司是否一致判断
        if(affActionId == 0L){
            long aCompanyId = dy.getLong("acompany.id");
            long bCompanyId = dy.getLong("bcompany.id");
            return aCompanyId == bCompanyId;
        }
        return false;
    }
}
