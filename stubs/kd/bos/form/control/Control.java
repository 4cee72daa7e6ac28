// Stand-in for the host platform: a control of a form. What is set on it goes to the outbox "form"
// ({"show": property, "text": value, "key": control}).
package kd.bos.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.orm.DataStore;

public class Control {

    private final String key;

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    protected void record(String property, Object value) {
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("show", property);
        shown.put("text", value);
        shown.put("key", key);
        DataStore.publish("form", shown);
    }
}
