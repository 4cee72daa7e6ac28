/*
 * Lazily created singleton that reads single records of the "hdm_secrecordchg" entity; queryOne
 * forwards the selected properties and id to one static HRBaseServiceHelper.
 */
package kd.hr.hdm.business.domain.secondment.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SecondmentRecordchgRepository {

    private static SecondmentRecordchgRepository instance = null;

    /**
     * Locking the class around the null check keeps concurrent first calls from building two
     * instances.
     */
    public static SecondmentRecordchgRepository getInstance() {
        synchronized (SecondmentRecordchgRepository.class) {
            if (instance == null) {
                instance = new SecondmentRecordchgRepository();
            }
        }
        return instance;
    }

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hdm_secrecordchg");

    /**
     * 查询单条数据
     * @param selectProp 实体属性
     * @param id 单据id
     * @return 单据
     */
    public DynamicObject queryOne(String selectProp, Long id) {
        return SERVICE_HELPER.queryOne(selectProp, id);
    }

}
