/*
 * Gives one shared access point for reading and writing records of the hdm_batchparttime entity,
 * passing every call to a single HRBaseServiceHelper bound to that entity name. Callers obtain the
 * object through getInstance; it holds no data of its own, so the helper field is the only state
 * its methods share. The ID-list query turns the IDs into an "id in" filter and then reuses the
 * filter-array query.
 */
package kd.hr.hdm.business.domain.parttime.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ParttimeBatchRepository {
    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile ParttimeBatchRepository instance = null;

    private ParttimeBatchRepository() {
    }

    /* 单例对象，采用双重检查加锁保证线程安全  */
    public static ParttimeBatchRepository getInstance() {
        if (instance == null) {
            synchronized (ParttimeBatchRepository.class) {
                // Checked again inside the lock because another thread may have created the
                // instance while this one was waiting.
                if (instance == null) {
                    instance = new ParttimeBatchRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Static, so it is created when the class loads, independent of getInstance, and all callers
     * use this one helper.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hdm_batchparttime");

    /**
     * 根据ID和要读取的属性进行类型DynamicObject的实例化
     *
     * @param fields
     * @param id
     * @return
     */
    public DynamicObject queryOne(String fields, Object id) {
        return SERVICE_HELPER.queryOne(fields, id);
    }

    /**
     * 更新操作
     *
     * @param e
     */
    public void update(DynamicObject e) {
        SERVICE_HELPER.updateOne(e);
    }
    /**批量更新操作*/
    public void batchUpdate(List<DynamicObject> e){
        // Sized to the list so toArray fills this array instead of allocating a new one; an empty
        // list passes an empty array to update.
        DynamicObject[] temp = new DynamicObject[e.size()];
        SERVICE_HELPER.update(e.toArray(temp));
    }

    /**
     * 保存操作
     *
     * @param e
     */
    public void save(DynamicObject e) {
        SERVICE_HELPER.saveOne(e);
    }

    /**
     * 根据过滤条件以及要查询的属性来批量查询DynamicObject
     *
     * @param fields
     * @param qFilters
     * @return
     */
    public DynamicObject[] query(String fields, QFilter[] qFilters) {
        return SERVICE_HELPER.query(fields, qFilters);
    }

    /**
     * 根据过滤条件以及要查询的属性来批量查询原始DynamicObject数组
     *
     * @param fields
     * @param qFilters
     * @return
     */
    public DynamicObject[] queryOriginalArray(String fields, QFilter[] qFilters) {
        return SERVICE_HELPER.queryOriginalArray(fields, qFilters);
    }

    /**
     * 根据ID列表批量查询
     *
     * @param ids
     * @return
     */
    public DynamicObject[] query(String fields, List<Long> ids) {
        // All IDs go into one "in" condition on the id field.
        QFilter idFilter = new QFilter("id", "in", ids);
        QFilter[] idFilterArray = { idFilter };
        return query(fields, idFilterArray);
    }

    /**
     * 读取bo原始对象
     *
     * @param pkId
     * @return DynamicObject
     */
    public DynamicObject load(Long pkId) {
        // Uses an "in" condition with a single ID rather than a list.
        return SERVICE_HELPER.loadDynamicObject(new QFilter("id", "in", pkId));
    }
}
