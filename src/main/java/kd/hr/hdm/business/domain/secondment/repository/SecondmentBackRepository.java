/*
 * Lazily created singleton that reads single records of the "hdm_secback" entity; queryOne hands
 * the field list and id to one static HRBaseServiceHelper.
 */
package kd.hr.hdm.business.domain.secondment.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SecondmentBackRepository {

    private static SecondmentBackRepository instance = null;

    /**
     * The check and creation run under the class lock on every call, so only one instance is ever
     * built.
     */
    public static SecondmentBackRepository getInstance() {
        synchronized (SecondmentBackRepository.class) {
            if (instance == null) {
                instance = new SecondmentBackRepository();
            }
        }
        return instance;
    }

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hdm_secback");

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
