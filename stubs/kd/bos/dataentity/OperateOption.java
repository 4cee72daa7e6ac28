// Stand-in for the host platform: the options of one form operation, as named text variables.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String key, String value) {
        variables.put(key, value);
    }

    /** True, with the value in out, when the variable is set. */
    public boolean tryGetVariableValue(String key, RefObject<String> out) {
        if (!variables.containsKey(key)) {
            return false;
        }
        out.setValue(variables.get(key));
        return true;
    }
}
