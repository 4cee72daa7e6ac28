// Stand-in for the host platform: copies every value of one row but its id into another row.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {

    public static void copy(DynamicObject source, DynamicObject target) {
        source.copy().getValues().forEach((field, value) -> {
            if (!"id".equals(field)) {
                target.getValues().put(field, value);
            }
        });
    }
}
