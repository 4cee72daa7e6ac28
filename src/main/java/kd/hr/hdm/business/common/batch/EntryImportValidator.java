/*
 * Builds per-row validation predicates that record an error on the row's ValidateContext. The
 * methods behave the same whichever constant they are called on.
 */
package kd.hr.hdm.business.common.batch;

import com.alibaba.fastjson.JSONObject;

import java.util.function.Function;
import java.util.function.Predicate;

public enum EntryImportValidator {

    NOT_EMPTY,
    CUSTOMIZE;

    /**
     * Returns true whether the field is present or not. A missing or null field records errorMsg
     * under that field name, while an empty string counts as present.
     */
    public Predicate<EntryImportWrapper> testOnNotEmpty(String field, String errorMsg) {
        return
                temp -> {
                    JSONObject jsonObject = temp.getJsonObject();
                    Object o = jsonObject.get(field);
                    if (o == null) {
                        temp.getValidateContext().setCompleteValidResult(field, errorMsg);
                        return true;
                    }
                    return true;
                };
    }

    public Predicate<EntryImportWrapper> testOnCustomized(String field, String errorMsg,Function<EntryImportWrapper, Boolean> func) {
        // The field name is trimmed, so " name " records its error under "name".
        return doCheckCustomized(field.trim(),func,errorMsg);
    }

    private Predicate<EntryImportWrapper> doCheckCustomized(String field,Function<EntryImportWrapper, Boolean> func, String errorMsg) {
        // If func returns false, errorMsg is recorded with setResult. The predicate's result is
        // whether the context flag equals "1". A null Boolean from func throws on unboxing.
        return temp -> {
            Boolean apply = func.apply(temp);
            if (!apply){
                temp.getValidateContext().setResult(field, errorMsg);
            }
            return getFlag(temp.getValidateContext().getFlag());
        };
    }

    /**
     * A null flag gives false.
     */
    public boolean getFlag(String flag){
        return "1".equals(flag);
    }
}
