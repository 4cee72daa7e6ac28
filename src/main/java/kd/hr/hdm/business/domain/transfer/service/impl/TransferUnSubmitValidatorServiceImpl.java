/*
 * Validates undo-submission of transfer bills in two passes. checkUnSubmitDataRule asks
 * HrcsExternalService in one batch whether the current user's data rules match each bill id, and
 * marks any bill without a true answer. unsubmitValidate then checks only the bills that still
 * have no error, chaining an audit-status rule with an originator rule. The originator rule
 * depends on menuflag. Both predicates always return true, so results are read from each bill's
 * validator context.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.service.ITransferUnSubmitValidatorService;
import kd.hr.hdm.business.domain.transfer.service.external.HrcsExternalService;
import kd.hr.hdm.business.domain.transfer.service.validator.Validator;
import kd.hr.hdm.common.transfer.enums.TransferOriginatorEnum;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;

/**
 * description: 调动撤销校验
 *
 */
public class TransferUnSubmitValidatorServiceImpl implements ITransferUnSubmitValidatorService {
    private static final Log LOGGER = LogFactory.getLog(TransferUnSubmitValidatorServiceImpl.class);


    @Override
    public Predicate<List<DataDiv>> checkUnSubmitDataRule(String permItemId, String appid, String pageId, String errorMsg) {
        return dataDivs -> {
            // The bill ids form a single "id in" filter, so one remote call covers the whole
            // batch.
            List<Object> billIds = dataDivs.stream().map(temp -> temp.getDynamicObject().get("id")).collect(Collectors.toList());
            QFilter[] filters = new QFilter("id", "in", billIds).toArray();
            Map<Object, Boolean> hasPermission = HrcsExternalService.getInstance().invokeMatchDataRule(RequestContext.get().getCurrUserId(), appid, pageId, permItemId, filters, null);
            // hasPermission must be non-null, because toString is called on it directly.
            LOGGER.info("TransferValidatorServiceImpl checkDataRule invoke result : {}", hasPermission.toString());
            //校验结果
            dataDivs.forEach(dataDiv -> {
                DynamicObject dynamicObject = dataDiv.getDynamicObject();
                Object key = dynamicObject.get("id");
                Boolean result = hasPermission.get(key);
                // A missing answer is logged and then also fails the check below, so it is treated
                // like a denial.
                if (result == null) {
                    LOGGER.error("TransferValidatorServiceImpl checkDataRule error the value is null for id : {} ", key.toString());
                }
                // Boolean.TRUE.equals treats both null and false as no permission and records
                // errorMsg under "dataRule".
                if (!Boolean.TRUE.equals(result)) {
                    dataDiv.getValidatorContext().setResult("dataRule", errorMsg);
                }
            });
            return true;
        };
    }

    /**
     * 撤销单据校验
     */
    @Override
    public Predicate<List<DataDiv>> unsubmitValidate(String menuflag) {
        return dataDivs -> {
            // 仅对尚无校验错误的单据做撤销规则校验
            dataDivs.stream().filter(dataDiv -> dataDiv.getValidatorContext().getValidateResult().size() < 1)
                    .forEach(temp -> {
                        Predicate<DataDiv> dataDivPredicate = this.unSubmitValidateBillStatus();
                        // The "apply" menu blocks employee-originated bills. Every other menu
                        // requires the caller to be the originator, as judged by
                        // TransferJudgementUtil.isOrginator.
                        if (!HRStringUtils.equals("apply", menuflag)) {
                            dataDivPredicate.and(this.unSubmitValidate(menuflag)).test(temp);
                        } else {
                            dataDivPredicate.and(this.unSubmitValidateMytransfer()).test(temp);
                        }
                    });
            return true;
        };
    }

    /**
     * 只有发起方可以撤销
     */
    private Predicate<DataDiv> unSubmitValidate(String menuflag) {
        String msg = ResManager.loadKDString("只有发起方可以操作撤销。", "TransferUnSubmitValidatorServiceImpl_0", "hr-hdm-business", new Object[0]);
        return Validator.CUSTOMIZE.testOnCustomized("originator", msg, temp -> {
            DynamicObject dynamicObject = temp.getDynamicObject();
            String originator = dynamicObject.getString("originator");
            return TransferJudgementUtil.isOrginator(menuflag, originator);
        });
    }

    /**
     * 仅已提交/审核中的单据可撤销
     */
    private Predicate<DataDiv> unSubmitValidateBillStatus() {
        String msg = ResManager.loadKDString("只可撤销审批状态=已提交/审核中的单据", "TransferUnSubmitValidatorServiceImpl_1", "hr-hdm-business", new Object[0]);
        return Validator.CUSTOMIZE.testOnCustomized("auditstatus", msg, temp -> {
            DynamicObject dynamicObject = temp.getDynamicObject();
            String auditStatus = dynamicObject.getString("auditstatus");
            // Only audit status "B" or "D" passes; any other value, including null, fails.
            return "B".equals(auditStatus) || "D".equals(auditStatus);
        });
    }

    /**
     * 员工发起的调动申请不可撤销
     */
    private Predicate<DataDiv> unSubmitValidateMytransfer() {
        String msg = ResManager.loadKDString("该调动申请为员工发起，暂不允许撤销操作。", "TransferUnSubmitValidatorServiceImpl_2", "hr-hdm-business", new Object[0]);
        // This failure is filed under the "auditstatus" key, the same key the status rule uses.
        return Validator.CUSTOMIZE.testOnCustomized("auditstatus", msg, temp -> {
            DynamicObject dynamicObject = temp.getDynamicObject();
            String originatorStr = dynamicObject.getString("originator");
            return !HRStringUtils.equals(TransferOriginatorEnum.MY.getOriginator(), originatorStr);
        });
    }
}
