// Stand-in for the host platform: bill numbers by code rule, one new number per row from a counter per
// entity ("ENTITY-000001", ...).
package kd.bos.servicehelper.coderule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {

    private static final Map<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    public static List<String> getNumbers(String entityNumber, List<DynamicObject> rows) {
        AtomicLong counter = COUNTERS.computeIfAbsent(entityNumber, key -> new AtomicLong());
        List<String> numbers = new ArrayList<>(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            numbers.add(String.format("%s-%06d", entityNumber.toUpperCase(), counter.incrementAndGet()));
        }
        return numbers;
    }
}
