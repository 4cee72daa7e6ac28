/*
 * Pairs one item under validation with its own new ValidateContext, so results recorded for one
 * item never mix with another's; both references are fixed at construction.
 */
package kd.hr.hdm.common.parttime.entity;

import java.io.Serializable;

/**
 * 待校验数据及其校验上下文
 */
public class DataValidate<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final T data;

    private final ValidateContext validatorContext = new ValidateContext();

    public DataValidate(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public ValidateContext getValidatorContext() {
        return validatorContext;
    }
}
