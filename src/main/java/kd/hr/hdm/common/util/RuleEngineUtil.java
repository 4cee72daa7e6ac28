/*
 * Indexes rule-engine results by their serialNumber, converted to text, so each request can find
 * its answers.
 */
package kd.hr.hdm.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 规则引擎返回结果工具类：按请求流水号（serialNumber）归集返回结果
 */
public class RuleEngineUtil {

    private static final String SERIAL_NUMBER = "serialNumber";

    private RuleEngineUtil() {
    }

    /**
     * 按流水号取第一条命中结果
     */
    public static Map<String, Map<String, Object>> getRespResultMap(List<Map<String, Object>> results) {
        Map<String, Map<String, Object>> resultMap = new HashMap<>(16);
        // putIfAbsent keeps only the first result for each number, and a result with no
        // serialNumber is stored under the key "null".
        results.forEach(result -> resultMap.putIfAbsent(String.valueOf(result.get(SERIAL_NUMBER)), result));
        return resultMap;
    }

    /**
     * 按流水号归集全部命中结果
     */
    public static Map<String, List<Map<String, Object>>> getRespResultListMap(List<Map<String, Object>> results) {
        // Keeps every result in input order; for example, numbers 1, 1, 2 give {"1"=[a,b],
        // "2"=[c]}.
        return results.stream().collect(Collectors.groupingBy(result -> String.valueOf(result.get(SERIAL_NUMBER))));
    }
}
