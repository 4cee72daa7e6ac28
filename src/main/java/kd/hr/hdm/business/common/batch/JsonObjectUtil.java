/*
 * Static lambdas for building id references and reading reference values out of import JSON.
 */
package kd.hr.hdm.business.common.batch;

import com.alibaba.fastjson.JSONObject;

import java.util.function.BiFunction;
import java.util.function.Function;

public class JsonObjectUtil {

    private static final String IMPORTPROP = "importprop";

    public static Function<Long, JSONObject> genJSONObject = key -> {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(IMPORTPROP, "id");
        // Key 0 gives {"importprop":"id"} with no "id". A null key fails the check and is put as a
        // null id. 5 gives {"importprop":"id","id":5}.
        if (key != null && 0 == key) {
            return jsonObject;
        }
        jsonObject.put("id", key);
        return jsonObject;
    };

    /**
     * An absent field gives 0 and a stored Long is returned as is. Any other value is cast to
     * JSONObject and its "id" to Long, so an Integer field throws ClassCastException.
     */
    public static BiFunction<JSONObject ,String,Long> jsonObject2Long = ((source, field) -> {
        if ( source.get(field) == null ){
            return 0L;
        }
        Object o = source.get(field);
        if (o instanceof Long){
            return source.getLong(field);
        }
        JSONObject targetObject = (JSONObject) source.get(field);
        return (Long) targetObject.get("id");
    });

    /**
     * An absent field gives "" and a stored String is returned as is. Otherwise the nested
     * object's "id" is cast to String.
     */
    public static BiFunction<JSONObject ,String,String> jsonObject2String = ((source, field) -> {
        if ( source.get(field) == null ){
            return "";
        }
        Object o = source.get(field);
        if (o instanceof String){
            return source.getString(field);
        }
        JSONObject targetObject = (JSONObject) source.get(field);
        return (String) targetObject.get("id");
    });
}
