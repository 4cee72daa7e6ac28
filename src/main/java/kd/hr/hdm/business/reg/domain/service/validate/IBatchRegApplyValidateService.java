/*
 * Declares the batch reg apply checks, each as a Predicate over a list of BatchRegValidateWrapper,
 * so callers can test one check or chain several with Predicate.and and negate. Callers obtain the
 * implementation through getInstance, which resolves it from ServiceFactory by this interface
 * type.
 */
package kd.hr.hdm.business.reg.domain.service.validate;

import java.util.List;
import java.util.function.Predicate;

import kd.hr.hdm.business.reg.domain.service.ServiceFactory;
import kd.hr.hdm.business.reg.validator.BatchRegValidateWrapper;

public interface IBatchRegApplyValidateService {

    /**
     * The lookup is keyed by the interface class, so whichever implementation ServiceFactory
     * registers for it is returned.
     */
    static IBatchRegApplyValidateService getInstance() {
        return ServiceFactory.getService(IBatchRegApplyValidateService.class);
    }

    /**
     * 获取校验处理
     * @return Predicate<List<BatchRegValidateWrapper>>
     */
    Predicate<List<BatchRegValidateWrapper>> batchRegValidate();

    /**
     * 校验单据状态
     * @return Predicate<List<BatchRegValidateWrapper>>
     */
    Predicate<List<BatchRegValidateWrapper>> validateRegBillStatus();

    /**
     * 校验异动申请单中人员的劳动关系状态
     * @return Predicate<List<BatchRegValidateWrapper>>
     */
    Predicate<List<BatchRegValidateWrapper>> validateLaborrelstatus();

    /**
     * 验证主任职经历
     * @return Predicate<List<BatchRegValidateWrapper>>
     */
    Predicate<List<BatchRegValidateWrapper>> validateMainOrg();
}
