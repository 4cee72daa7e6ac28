/*
 * Pairs one imported JSON row with its ValidateContext and the evaluation-job setting. The same
 * instance passes through validation and building, so every step reads and changes one shared row.
 */
package kd.hr.hdm.business.common.batch;

import com.alibaba.fastjson.JSONObject;

import kd.hr.hdm.business.domain.transfer.entity.ValidateContext;

public class EntryImportWrapper {
    JSONObject jsonObject;
    ValidateContext validateContext;

    /**
     * Defaults to false until the controller copies the app setting in.
     */
    private boolean evaluationJobIsCtr;

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setValidateContext(ValidateContext validateContext) {
        this.validateContext = validateContext;
    }

    public EntryImportWrapper(JSONObject jsonObject, ValidateContext validateContext) {
        this.jsonObject = jsonObject;
        this.validateContext = validateContext;
    }

    /**
     * Records the error on this row's context, just as calling it on the context directly would.
     */
    public void setCompleteValidResult(String field, String errorMsg){
        validateContext.setCompleteValidResult(field, errorMsg);
    }

    public boolean isEvaluationJobIsCtr() {
        return evaluationJobIsCtr;
    }

    /**
     * Returns this so the controller can set the value inside its stream map.
     */
    public EntryImportWrapper setEvaluationJobIsCtr(boolean evaluationJobIsCtr) {
        this.evaluationJobIsCtr = evaluationJobIsCtr;
        return this;
    }
}
