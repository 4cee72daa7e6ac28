// Stand-in for the host platform: the person-change platform's emptiness check (null, empty text,
// collection, map or array).
package kd.hr.hpfs.common.utils;

import kd.hr.hbp.common.util.HRObjectUtils;

public class ObjectUtils {

    public static boolean isEmpty(Object value) {
        return HRObjectUtils.isEmpty(value);
    }
}
