// Stand-in for the host platform: one column of a list filter, with its default values.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterColumn {

    private final List<Object> defaultValues = new ArrayList<>();

    public List<Object> getDefaultValues() {
        return defaultValues;
    }

    /** Sets one default value; null clears them. */
    public void setDefaultValue(Object value) {
        defaultValues.clear();
        if (value != null) {
            defaultValues.add(value);
        }
    }
}
