package kd.hr.hdm.business.domain.transfer.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;

/**
 * @desc: 异动单校验器
 *
 */
public interface ITransferValidatorService {

    /**
     * Resolved through HdmDomainServiceFactory. The methods below that have no default must be
     * implemented by every provider.
     */
    public static ITransferValidatorService getInstance() {
        return HdmDomainServiceFactory.getService(ITransferValidatorService.class);
    }

    /**
     * The returned function ignores its date string and builds a new empty list on each call.
     * Callers can add to the result without affecting later calls.
     */
    default Function<String, List<DataDiv>> batchValidate(List<DynamicObject> dynamicObjects) {
        return (valueDateStr) -> new ArrayList<>();
    }

    /**
     * 批量变动校验
     *
     * @param transferBills 变动单
     * @return 校验分区结果
     */
    default Function<String, List<DataDiv>> batchSubmitEffectValidate(List<DynamicObject> transferBills) {
        return (valueDateStr) -> new ArrayList<>();
    }


    /**
     * 批量确认校验
     *
     * @param transferBills 变动单
     * @return 校验分区结果
     */
    default List<DataDiv> batchConfirmValidate(List<DynamicObject> transferBills) {
        // Returns a new mutable empty list each time, not a shared constant. The same holds for
        // the other list defaults here.
        return new ArrayList<>();
    }

    /**
     * 批量信息变更校验
     *
     * @param transferBills 变动单
     * @return 校验分区结果
     */
    default List<DataDiv> batchInfoChangealidate(List<DynamicObject> transferBills) {
        return new ArrayList<>();
    }

    /**
     * 批量撤销提交/核准校验
     *
     * @param asList 变动单
     * @param origin 操作来源
     * @return 校验分区结果
     */
    default List<DataDiv> batchUnsubmitValidate(List<DynamicObject> asList, String origin) {
        return new ArrayList<>();
    }

    /**
     * 批量变动校验
     *
     * @param transferBills 变动单
     * @return 校验分区结果
     */
    default Function<String, List<DataDiv>> batchSecondSubmitValidate(List<DynamicObject> transferBills) {
        return (valueDateStr) -> new ArrayList<>();
    }
    /**
     * 批量删除变动校验
     * @param deleteBills 所有需要删除的变动数据
     * @return 校验分区结果
     */
    default List<DataDiv> batchDeleteValidate(List<DynamicObject> deleteBills, String origin) {
        return new ArrayList<>();
    }

    /**
     * The default never reads the map and always returns an empty string.
     */
    default String checkRepeatByErmanfile(Map<String, Object> confirmValidateInfo){
        return "";
    }

    /**
     * 获取生效日期校验的断言
     *
     * @param boId          单据的主实体ID
     * @param operateKey    单据的操作标识
     * @return 生效日期校验的断言
     */
    Predicate<List<DataDiv>> validatePostpatternEffctDate(String boId, String operateKey);


    /**
     * This has the same shape as ITransferTerminalValidatorService.terminalValidate, but the two
     * are separate. Overriding one does not change the other.
     */
    default Predicate<DataDiv> terminalValidate(String transferStatus, String effectstatus) {
        return p -> true;
    };

    default Predicate<DataDiv> batchTransferTerminalValidate() {
        return p -> true;
    };

    /**
     * The parameters are an untyped object list. Nothing in this signature fixes the element types
     * or order, so callers and the implementation must agree on them.
     */
    Predicate<List<DataDiv>> validatePartTimeAndDisPatchProfile(List<Object> aParam);

    /**
     * The IDs arrive through a supplier rather than a list, so when they are produced depends on
     * the implementation.
     */
    Predicate<List<DataDiv>> getChgRecord(Supplier<List<Long>> listSupplier);

    Predicate<List<DataDiv>> validateExteranlProfileAndChgRecord(List<Object> aParam);

    /**
     * 获取其他业务单据生效日期校验的断言
     * @param boId 单据的主实体ID
     * @param operateKey 单据的操作标识
     * @param posLimit   岗位调动的任职经历版本控制开关
     * @param companyLimit 公司调动的任职经历版本控制开关
     * @return 生效日期校验的断言
     */

    Predicate<List<DataDiv>> validateBusinessFieldEffectDate(String boId, String operateKey, String posLimit, String companyLimit);


    /**
     * The company and organization variants take the same four arguments as
     * validateBusinessFieldEffectDate. posLimit and companyLimit are the version-control switches.
     */
    Predicate<List<DataDiv>> validateCompanyEffectDate(String boId, String operateKey, String posLimit, String companyLimit);


    Predicate<List<DataDiv>> validateOrgEffectDate(String boId, String operateKey, String posLimit, String companyLimit);


    Predicate<List<DataDiv>> validateEvaluationJobEffectDate(String boId, String operateKey);

    /**
     * 校验基础数据是否被禁用
     *
     * @param baseDataKey 基础数据标识
     * @return 基础数据状态的断言
     */
    Predicate<List<DataDiv>> validateBaseDataEnable(String baseDataKey);
}
