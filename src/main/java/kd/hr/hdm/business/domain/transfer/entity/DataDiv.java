/*
 * Pairs one DynamicObject with its ValidateContext and an int flag that records whether the data
 * came from a single bill or a batch. The flag is stored as the int from DataType.getFlag(), not
 * as the enum, so callers compare it against those numbers.
 */
package kd.hr.hdm.business.domain.transfer.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;

public class DataDiv implements Serializable {
    private static final long serialVersionUID = 0;
    private DynamicObject dynamicObject;
    private ValidateContext validatorContext;
    /**
     * Defaults to 0 (singleBill), and the two-argument constructor leaves that default in place.
     */
    private int flag = DataType.singleBill.getFlag();

    /**
     * Each kind maps to its stored int: singleBill is 0 and batchBill is 1.
     */
    public enum DataType {
        singleBill(0),
        batchBill(1);
        
        int flag;

        DataType(int flag) {
            this.flag = flag;
        }

        public int getFlag() {
            return this.flag;
        }
    }

    public DynamicObject getDynamicObject() {
        return this.dynamicObject;
    }

    public void setDynamicObject(DynamicObject dynamicObject) {
        this.dynamicObject = dynamicObject;
    }

    public ValidateContext getValidatorContext() {
        return this.validatorContext;
    }

    public void setValidatorContext(ValidateContext validatorContext) {
        this.validatorContext = validatorContext;
    }

    public DataDiv(DynamicObject dynamicObject, ValidateContext validatorContext) {
        this.dynamicObject = dynamicObject;
        this.validatorContext = validatorContext;
    }

    public DataDiv(DynamicObject dynamicObject, ValidateContext validatorContext, int flag) {
        this.dynamicObject = dynamicObject;
        this.validatorContext = validatorContext;
        this.flag = flag;
    }

    public int getFlag() {
        return this.flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
