/*
 * Collects validation messages per key in insertion order and tracks the most severe level seen,
 * starting from pass.
 */
package kd.hr.hdm.common.parttime.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.hr.hdm.common.parttime.enums.ValidateRangeEnum;

/**
 * 校验上下文：按校验项记录校验信息，并记住最严重的级别
 */
public class ValidateContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, String> validateResult = new LinkedHashMap<>();

    private ValidateRangeEnum range = ValidateRangeEnum.VALIDATE_PASS;

    /**
     * 记录一项校验信息；级别只升不降（错误优先于警告）
     */
    public void setResult(ValidateRangeEnum range, String key, String message) {
        // A repeated key replaces its earlier message but keeps its first position.
        validateResult.put(key, message);
        // Severity follows enum declaration order, so a later constant is more severe; a lower
        // level never replaces a stored higher one.
        if (range.compareTo(this.range) > 0) {
            this.range = range;
        }
    }

    public ValidateRangeEnum getRange() {
        return range;
    }

    public Map<String, String> getValidateResult() {
        return validateResult;
    }
}
