/*
 * Lazily created singleton that reads single secondment application records from the
 * "hdm_secondmentapplybase" entity through one shared HRBaseServiceHelper; queryOne passes the
 * field list and id straight through.
 */
package kd.hr.hdm.business.domain.secondment.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SecondmentApplyRepository {

    private static SecondmentApplyRepository instance = null;

    /**
     * Every call takes the class lock, so concurrent first calls still create only one instance.
     */
    public static SecondmentApplyRepository getInstance() {
        synchronized (SecondmentApplyRepository.class) {
            if (instance == null) {
                instance = new SecondmentApplyRepository();
            }
        }
        return instance;
    }

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hdm_secondmentapplybase");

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
