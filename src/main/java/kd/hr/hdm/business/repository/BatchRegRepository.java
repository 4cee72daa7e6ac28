/*
 * Gives one shared repository for the "hdm_batchregbill" entity, built once in a static block, and
 * lets callers fetch bills by a set of ids.
 */
package kd.hr.hdm.business.repository;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 批量登记单服务帮助类
 */
public class BatchRegRepository extends HRBaseServiceHelper {

    private static final BatchRegRepository service;

    static {
        service = new BatchRegRepository("hdm_batchregbill");
    }

    private BatchRegRepository(String entityName) {
        super(entityName);
    }

   public static BatchRegRepository getInstance() {
        return service;
    }

    /**
     * Selects the comma-separated selectProperties for every bill whose id is in ids, going
     * through the shared instance.
     */
    public DynamicObject[] queryByIds(String selectProperties, Set<Long> ids) {
        return service.query(selectProperties, new QFilter("id", "in", ids).toArray());
    }
}
