/*
 * Reads application parameter flags through a single helper bound to hdm_appconfig and created
 * once for the class.
 */
package kd.hr.hdm.common.util;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员发展应用参数（hdm_appconfig：参数编码 number，参数值 value）
 */
public class HdmAppConfigUtil {

    private static final HRBaseServiceHelper APP_CONFIG = new HRBaseServiceHelper("hdm_appconfig");

    /**
     * 评定职位是否受控：参数 evaluationjobisctr 的值为 "1" 时受控
     */
    public static boolean getEvaluationJobIsCtr() {
        // A row must match both filters, so a missing parameter or any value other than "1" gives
        // false.
        return APP_CONFIG.isExists(new QFilter[]{new QFilter("number", "=", "evaluationjobisctr"), new QFilter("value", "=", "1")});
    }
}
