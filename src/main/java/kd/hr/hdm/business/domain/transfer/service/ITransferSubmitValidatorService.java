/*
 * Supplies submit-time rules, each a predicate over a list of DataDiv records. They cover data
 * permissions and duplicates within the batch, in the database and in personnel changes, plus
 * staff info, version effective dates, operation-specific checks, in-process conflicts, licensing
 * and bill status. Every default returns a predicate that accepts any list, so a rule rejects data
 * only when an implementation overrides it.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;

/**
 * @desc: 异动单执行提交的校验器
 *
 */
public interface ITransferSubmitValidatorService {

    static ITransferSubmitValidatorService getInstance() {
        return HdmDomainServiceFactory.getService(ITransferSubmitValidatorService.class);
    }

    /**
     * Takes the permission item, app, page and operation identifiers that set the context of the
     * data-rule check.
     */
    default Predicate<List<DataDiv>> checkSubmitDataRule(String permItemId, String appid, String pageId, String operateId) {
        return p -> true;
    };


    default Predicate<List<DataDiv>> checkRepeat() {
        return p -> true;
    };

    /**
     * Unlike checkRepeat, this variant is given a list of DynamicObject records to check against.
     */
    default Predicate<List<DataDiv>> checkRepeatInDb(List<DynamicObject> dynamicObject) {
        return p -> true;
    };

    //异动单提交前，人事变动重复校验
    default Predicate<List<DataDiv>> batchCheckRepeatInPerChg() {
        return p -> true;
    };


    default Predicate<List<DataDiv>> getStaffInfo() {
        return p -> true;
    };
    /**
     * 获取提交岗位任职经历数据版本校验规则
     *
     * @return 列表数据的校验断言
     */
    default Predicate<List<DataDiv>> validateSubmitPostpatternEffctDate(String boId, String visionRecord, String posLimit, String capLimit) {
        return p -> true;
    }

    /**
     * 获取提交数据校验规则
     *
     * @return 列表数据的校验断言
     */
    default Predicate<List<DataDiv>> submitValidate(String operateKey) {
        return p -> true;
    }

    /**
     * 获取提交生效数据校验规则
     *
     * @return 列表数据的校验断言
     */
    default Predicate<List<DataDiv>> submitEffectValidate(String operateKey) {
        return p -> true;
    }

    /**
     * 异动相关数据是否被处于进行状态的数据进行过变动操作
     */
    default Predicate<List<DataDiv>> saveInProcessValidate(List<DynamicObject> transferPchgBillEntryList) {
        // The save variant and the submit variant below take the same entry list and have the same
        // accepting default.
        return p -> true;
    }


    /**
     * 异动相关数据是否被处于进行状态的数据进行过变动操作
     */
    default Predicate<List<DataDiv>> submitInProcessValidate(List<DynamicObject> transferPchgBillEntryList) {
        return p -> true;
    }

    /**
     *  许可授权校验
     */
    default Predicate<List<DataDiv>> validateLicense() {
        return p -> true;
    }

    /**
     * Keyed by operation, like submitValidate and submitEffectValidate.
     */
    default Predicate<List<DataDiv>> saveValidateBillStatus(String operateKey){
        return p -> true;
    }
}
