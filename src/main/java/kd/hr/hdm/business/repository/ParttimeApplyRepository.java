/*
 * Holds a private HRBaseServiceHelper for "hdm_parttimeapplybill" and forwards each call to it, so
 * the class is a thin shared wrapper rather than a subclass of the helper. Reads go by id, filter
 * or id list; writes go through update or saveOne.
 */
package kd.hr.hdm.business.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ParttimeApplyRepository {

    /**
     * Shared by the singleton and all its methods; it is the only state the class holds.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER =
            new HRBaseServiceHelper("hdm_parttimeapplybill");

    private static final ParttimeApplyRepository PARTTIME_APPLY_REPOSITORY = new ParttimeApplyRepository();

    public static ParttimeApplyRepository getInstance(){
        return PARTTIME_APPLY_REPOSITORY;
    }

    public DynamicObject queryOne(String fields, Object id) {
        return SERVICE_HELPER.queryOne(fields,id);
    }

    public DynamicObject queryOneByFilter(String fields, QFilter qFilter) {
        return SERVICE_HELPER.queryOne(fields,qFilter);
    }

    public DynamicObject[] query(String fields,QFilter[] qFilters,String orderBy){
        return SERVICE_HELPER.query(fields,qFilters,orderBy);
    }

    public DynamicObject[] queryOriginalArray(String fields,QFilter[] qFilters) {
        return SERVICE_HELPER.queryOriginalArray(fields,qFilters);
    }

    public DynamicObject[] queryByIds(String selectField, List<Long> ids){
        return SERVICE_HELPER.query(selectField, new QFilter[] {new QFilter("id", "in", ids)});
    }

    public DynamicObject[] load(QFilter[] qFilters){
        return SERVICE_HELPER.loadDynamicObjectArray(qFilters);
    }

    /**
     * The array form forwards to updateDatas and the single form to updateOne; choosing between
     * update and saveOne is left to the caller.
     */
    public void update(DynamicObject[] dys) {
        SERVICE_HELPER.updateDatas(dys);
    }

    public void update(DynamicObject dy) {
        SERVICE_HELPER.updateOne(dy);
    }

    public void saveOne(DynamicObject dy) {
        SERVICE_HELPER.saveOne(dy);
    }
}
