/*
 * Builds a result map with the keys data, success, errorCode and msg through the success or failed
 * factories. Callers can then chain calls to replace msg or add their own keys.
 */
package kd.hr.hdm.business.domain.transfer.entity;

import java.util.HashMap;
import java.util.Map;

public class ResultBuilder {
    private final Map res;

    /**
     * Stores the given map itself, so each later put also changes the caller's map.
     */
    public ResultBuilder(Map res) {
        this.res = res;
    }

    public static ResultBuilder success(Object data) {
        ResultBuilder builder = new ResultBuilder(new HashMap());
        builder.res.put("data", data);
        builder.res.put("success", Boolean.TRUE);
        builder.res.put("errorCode", "");
        builder.res.put("msg", "");
        return builder;
    }

    public static ResultBuilder failed(String errorCode, String msg) {
        ResultBuilder builder = new ResultBuilder(new HashMap());
        builder.res.put("data", null);
        builder.res.put("success", Boolean.FALSE);
        builder.res.put("errorCode", errorCode);
        builder.res.put("msg", msg);
        return builder;
    }

    public ResultBuilder addMsg(String msg) {
        this.res.put("msg", msg);
        return this;
    }

    /**
     * Returns the live map, so changes made through the builder afterwards still show in it.
     */
    public Map get() {
        return this.res;
    }

    public ResultBuilder put(String customKey, Object customValue) {
        this.res.put(customKey, customValue);
        return this;
    }
}
