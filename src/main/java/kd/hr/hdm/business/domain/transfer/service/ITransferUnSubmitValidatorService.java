/*
 * Supplies the checks run before a submit or approval is undone. One is a data-rule check keyed by
 * permission item, app, page and operation, and the other is a validation keyed by operation. Both
 * defaults accept any list of DataDiv.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;
import java.util.function.Predicate;

import kd.hr.hdm.business.domain.transfer.entity.DataDiv;

/**
 * @desc: 异动单执行撤销提交/撤销核准的校验器
 *
 */
public interface ITransferUnSubmitValidatorService {
    static ITransferUnSubmitValidatorService getInstance() {
        return HdmDomainServiceFactory.getService(ITransferUnSubmitValidatorService.class);
    }

    default Predicate<List<DataDiv>> checkUnSubmitDataRule(String permItemId, String appid, String pageId, String operateId) {
        return p -> true;
    };

    /**
     * 获取撤销提交/撤销核准前校验规则
     *
     * @return 列表数据的校验断言
     */
    default Predicate<List<DataDiv>> unsubmitValidate(String operateKey) {
        return p -> true;
    }
}
