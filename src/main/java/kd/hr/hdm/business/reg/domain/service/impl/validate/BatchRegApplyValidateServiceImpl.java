/*
 * Supplies predicates that check selected employees before a batch regularization application is
 * submitted. Each failing employee gets a message written into its wrapper's validation context.
 * The bill-status and labor-relation checks always return true, so the predicate combined in
 * batchRegValidate never fails by itself, and failures must be read from the contexts afterwards.
 * validateMainOrg is outside that combination; it marks every wrapper and returns false when the
 * selection spans more than one organization.
 */
package kd.hr.hdm.business.reg.domain.service.impl.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.reg.domain.service.validate.IBatchRegApplyValidateService;
import kd.hr.hdm.business.reg.validator.BatchRegValidateWrapper;
import kd.hr.hdm.common.reg.constants.LabRelConstants;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;

/**
 * @Description 批量提交转正申请校验服务
 **/
public class BatchRegApplyValidateServiceImpl implements IBatchRegApplyValidateService {

    /**
     * Because and() only calls the second predicate when the first returns true, and the first
     * always does, both checks run on every call.
     */
    @Override
    public Predicate<List<BatchRegValidateWrapper>> batchRegValidate() {
        //定义累加形式的批量专职转正校验器
        return validateRegBillStatus()
                .and(validateLaborrelstatus());
    }


    /**
     * 校验选中人员的转正申请单据状态的
     * @return 始终返回true，校验不通过的信息写入各包装类的校验上下文
     */
    @Override
    public Predicate<List<BatchRegValidateWrapper>> validateRegBillStatus() {
        return wrappers ->{
            wrappers.forEach(wrapper ->{
                Map<String, Object> data = wrapper.getData().getEmployeeAttachInfo();
                String regStatus = (String)data.get("regstatus");
                // An empty regstatus passes, as does one equal to the waiting-for-regularization
                // code ignoring case; any other value marks the wrapper.
                if(!"".equals(regStatus) && !HRStringUtils.equalsIgnoreCase(regStatus, RegBusinessStatusEnum.WAIT_REG.getCode())){
                    // All three checks write under this same result key.
                    wrapper.getValidateContext().setResult("validateRegBillsTatus"
                            ,ResManager.loadKDString("只可为待转正员工发起转正申请","BatchRegApplyValidateServiceImpl_1", "hr-hdm-business"
                                    , new Object[]{}));
                }
            });
            return true;
        };
    }

    @Override
    public Predicate<List<BatchRegValidateWrapper>> validateLaborrelstatus() {
        // Wrappers sharing an employee id collapse into the first one (the merge keeps k1), so a
        // duplicated selection is checked and marked only once.
        return wrappers ->{
            // 1、构造 key=employeeId  value=校验器包装类的映射
            Map<Long , BatchRegValidateWrapper> gourpByEmployeeIdMap = wrappers.stream().collect(Collectors.toMap(temp -> (Long)temp.getData().getErmanfileMap().get("employee_id"), temp->temp,(k1,k2)->k1));
            // 2、调用人员信息接口，根据人员id集合 员工信息任职经历员工状态实体的id集合
            Map<Long , DynamicObject> employeeStatusMap = (Map<Long , DynamicObject>)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "getEmployeeStatus",
                    new Object[]{new ArrayList<>(gourpByEmployeeIdMap.keySet())});
            // 3、根据选中的人员id，校验员工是否为试用中状态
            gourpByEmployeeIdMap.forEach((employeeId , w) ->{
                // Looks up the status entity returned for this employee id and reads its
                // labor-relation class id.
                DynamicObject dynamicObject = employeeStatusMap.get(employeeId);
                Long laborrelStatus = (Long)dynamicObject.get("labrelstatuscls_id");
                // Equality with the probation constant is required, so a null class id also marks
                // the wrapper.
                if(!LabRelConstants.PROBATION.equals(laborrelStatus)){
                    w.getValidateContext().setResult("validateRegBillsTatus",
                            ResManager.loadKDString("只可为试用中员工发起转正申请","BatchRegApplyValidateServiceImpl_2", "hr-hdm-business"
                                    , new Object[]{}));
                }
            });
            // Always true, like the bill-status check; the outcome is carried by the wrappers'
            // contexts.
            return true;
        };
    }

    @Override
    public Predicate<List<BatchRegValidateWrapper>> validateMainOrg() {
        // An AtomicBoolean serves as the mutable flag, because the lambda below cannot reassign a
        // local variable.
        return wrappers -> {
            // 校验结果
            AtomicBoolean result = new AtomicBoolean(true);
            // 按人事管理组织分组
            Map<Object, List<BatchRegValidateWrapper>> groupByOrgMap = wrappers.stream().collect(Collectors.groupingBy(temp -> temp.getData().getErmanfileMap().get("org_id")));
            // For example, three employees in one org_id and one in another give two groups, so
            // all four wrappers are marked and false is returned. A single org returns true and
            // writes nothing.
            if(groupByOrgMap.size() > 1){
                wrappers.forEach(batchRegValidateWrapper ->{
                   batchRegValidateWrapper.getValidateContext().setResult("validateRegBillsTatus",
                           ResManager.loadKDString("选中人员的人事管理组织不一致，无法批量发起转正申请","BatchRegApplyValidateServiceImpl_0", "hr-hdm-business"
                                   , new Object[]{}));
                   result.set(false);
                });
            }
            return result.get();
        };
    }
}
