/*
 * Wraps a helper bound to entity hdm_regevent and passes queries and existence checks straight
 * through to it.
 */
package kd.hr.hdm.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正关键事件Repository
 *
 */
public class RegKeyEventRepository {
    /**
     * All instances share this helper. Callers supply the fields, filters and sort order as they
     * stand.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hdm_regevent");
    private static final RegKeyEventRepository REG_KEY_EVENT_REPOSITORY = new RegKeyEventRepository();

    public static RegKeyEventRepository getInstance() {
        return REG_KEY_EVENT_REPOSITORY;
    }

    public DynamicObject[] query(String fields, QFilter[] qFilters, String orderBy) {
        return SERVICE_HELPER.query(fields, qFilters, orderBy);
    }

    public boolean isExists(QFilter[] qFilters) {
        return SERVICE_HELPER.isExists(qFilters);
    }
}
