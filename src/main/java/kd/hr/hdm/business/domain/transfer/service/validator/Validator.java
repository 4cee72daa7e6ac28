/*
 * Single-constant enum whose one method wraps a boolean check, so that a failing DataDiv gets the
 * given message recorded in its validator context under the given key.
 */
package kd.hr.hdm.business.domain.transfer.service.validator;

import java.util.function.Function;
import java.util.function.Predicate;

import kd.hr.hdm.business.domain.transfer.entity.DataDiv;

/**
 * 调动单校验器
 */
public enum Validator {

    CUSTOMIZE;

    /**
     * 校验不通过时在单据的校验上下文中记录信息
     *
     * @param resultKey 校验项
     * @param errorMsg  不通过的信息
     * @param check     校验，返回是否通过
     * @return 是否通过
     */
    public Predicate<DataDiv> testOnCustomized(String resultKey, String errorMsg, Function<DataDiv, Boolean> check) {
        return dataDiv -> {
            boolean pass = check.apply(dataDiv);
            if (!pass) {
                dataDiv.getValidatorContext().setResult(resultKey, errorMsg);
            }
            // Unlike the batch validators, this returns the check's real result, so chaining with
            // and stops at the first failure; a null from check fails on unboxing.
            return pass;
        };
    }
}
