/*
 * Reads comment rows of entity hdm_regcomment through a single instance. The private constructor
 * makes getInstance the only way to reach it.
 */
package kd.hr.hdm.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正评语 Repository
 *
 */
public class RegcommentRepository extends HRBaseServiceHelper {
    private static final RegcommentRepository repository = new RegcommentRepository("hdm_regcomment");

    public static RegcommentRepository getInstance() {
        return repository;
    }

    private RegcommentRepository(String entityName) {
        super(entityName);
    }

    public DynamicObject[] queryAllEnabled(String selectProperties) {
        // Only rows with enable = 1 are returned, with the caller's comma-separated field list.
        return repository.query(selectProperties, new QFilter("enable", "=", "1").toArray());
    }

}
