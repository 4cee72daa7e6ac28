// Stand-in for the host platform: the rule engine (brm app). It answers from the "brm_rule" rows kept in
// the store: scene, bunumber (empty: any business unit), input ("entity.path" into the request's
// inputParams), operator and value (compared as a QFilter does) and output (the values a hit returns).
// The rules of a scene are tried in id order; every hit is one result.
package kd.hr.hbp.business.servicehelper.remote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public final class Brm {

    private Brm() {
    }

    /** One request: {"results": the outputs of the rules hit}. */
    public static Map<String, Object> callRuleEngine(Map<String, Object> request) {
        return Collections.singletonMap("results", outputs(request));
    }

    /** One result per hit, each the rule's output with the request's serialNumber. */
    public static List<Map<String, Object>> batchCallRuleEngine(List<Map<String, Object>> requests) {
        return batchCallRuleEngineDif(requests);
    }

    /** The same, for requests of different business units. */
    public static List<Map<String, Object>> batchCallRuleEngineDif(List<Map<String, Object>> requests) {
        List<Map<String, Object>> results = new ArrayList<>();
        for (Map<String, Object> request : requests) {
            for (Map<String, Object> output : outputs(request)) {
                Map<String, Object> result = new LinkedHashMap<>(output);
                result.put("serialNumber", request.get("serialNumber"));
                results.add(result);
            }
        }
        return results;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> outputs(Map<String, Object> request) {
        Map<String, Object> inputs = (Map<String, Object>) request.getOrDefault("inputParams", Collections.emptyMap());
        List<Map<String, Object>> outputs = new ArrayList<>();
        for (DynamicObject rule : DataStore.query("brm_rule", new QFilter[] {new QFilter("scene", "=", request.get("sceneNumber"))}, "id", -1)) {
            String buNumber = rule.getString("bunumber");
            String input = rule.getString("input");
            Object row = inputs.get(input.substring(0, input.indexOf('.')));
            if ((buNumber == null || buNumber.isEmpty() || buNumber.equals(request.get("buNumber"))) && row instanceof DynamicObject
                    && new QFilter(input.substring(input.indexOf('.') + 1), rule.getString("operator"), rule.get("value")).test((DynamicObject) row)) {
                outputs.add((Map<String, Object>) rule.get("output"));
            }
        }
        return outputs;
    }
}
