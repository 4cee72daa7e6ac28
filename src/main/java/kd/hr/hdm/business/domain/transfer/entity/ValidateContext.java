/*
 * Collects validation failures for one item, keyed by check, in the order they were first
 * recorded. Any recorded failure sets flag to 2. setResult appends to an existing message for the
 * same key, while setCompleteValidResult replaces it. getAllValidateInfo joins all messages into
 * one string.
 */
package kd.hr.hdm.business.domain.transfer.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 校验上下文：按校验项记录校验不通过的信息
 * <p>
 * flag："1"通过，"2"不通过；resultLevel：不通过时为其级别，"1"为阻断
 */
public class ValidateContext implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * LinkedHashMap keeps keys in first-insertion order, which fixes the order of the joined text.
     */
    private final Map<String, String> validateResult = new LinkedHashMap<>();

    private String flag = "1";

    /**
     * Starts at 0. Each recording call overwrites it with the level it passes, so it holds the
     * level of the latest call.
     */
    private String resultLevel = "0";

    /**
     * 记录一项阻断的校验结果，同一校验项的信息以"；"相连
     */
    public void setResult(String key, String message) {
        setResult(key, message, "1");
    }

    /**
     * 按给定级别记录一项校验结果
     */
    public void setResult(String key, String message, String level) {
        // Example: setResult("date", "A") followed by setResult("date", "B") stores "A；B" under
        // date.
        validateResult.merge(key, message, (old, added) -> old + "；" + added);
        flag = "2";
        resultLevel = level;
    }

    /**
     * 记录一项阻断的校验结果，覆盖该校验项已有的信息
     */
    public void setCompleteValidResult(String key, String message) {
        // put replaces: after setResult("date", "A"), calling setCompleteValidResult("date", "C")
        // leaves only "C".
        validateResult.put(key, message);
        flag = "2";
        resultLevel = "1";
    }

    public Map<String, String> getValidateResult() {
        return validateResult;
    }

    public String getFlag() {
        return flag;
    }

    public String getResultLevel() {
        return resultLevel;
    }

    /**
     * 全部校验信息，以"；"相连
     */
    public String getAllValidateInfo() {
        // Gives an empty string when nothing has been recorded.
        return String.join("；", validateResult.values());
    }

    /**
     * 校验信息的文本，以"；"相连
     */
    public String map2String() {
        return getAllValidateInfo();
    }
}
