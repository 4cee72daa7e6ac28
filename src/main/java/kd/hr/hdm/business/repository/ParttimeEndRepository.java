/*
 * Wraps an HRBaseServiceHelper for "hdm_parttimeendbill" in a singleton and passes each call
 * through, covering new empty bills, queries by filters or id, loads by ids or filters, and saves.
 */
package kd.hr.hdm.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ParttimeEndRepository {
    private static final HRBaseServiceHelper SERVICE_HELPER =
            new HRBaseServiceHelper("hdm_parttimeendbill");

    private static final ParttimeEndRepository PARTTIME_END_REPOSITORY = new ParttimeEndRepository();

    public static ParttimeEndRepository getInstance(){
        return PARTTIME_END_REPOSITORY;
    }
    /**
     * Returns a blank bill from the helper for the caller to fill and then hand to save or
     * saveOne.
     */
    public DynamicObject generate(){
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    public DynamicObject[] query(String fields, QFilter[] qFilters){
        return SERVICE_HELPER.query(fields,qFilters);
    }

    public DynamicObject queryOne(String fields, Object id) {
        return SERVICE_HELPER.queryOne(fields,id);
    }

    public DynamicObject queryOneByFilter(String fields, QFilter qFilter) {
        return SERVICE_HELPER.queryOne(fields,qFilter);
    }

    /**
     * Loads by an array of primary keys, unlike loadDynamicObjectArray below, which takes filters.
     */
    public DynamicObject[] load(Long[] ids){
        return SERVICE_HELPER.loadDynamicObjectArray(ids);
    }

    public Object[] save(DynamicObject[] dys){
        return SERVICE_HELPER.save(dys);
    }

    public void saveOne(DynamicObject dy) {
        SERVICE_HELPER.saveOne(dy);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters){
        return SERVICE_HELPER.loadDynamicObjectArray(filters);
    }


}
