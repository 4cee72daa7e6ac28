// Stand-in for the host platform: common filters on employee files.
package kd.sdk.hr.hspm.common.utils;

import kd.bos.orm.query.QFilter;

public class QFilterUtil {

    /** Files whose initialisation is finished (initstatus "2"). */
    public static QFilter getInitStatusFinish() {
        return new QFilter("initstatus", "=", "2");
    }
}
