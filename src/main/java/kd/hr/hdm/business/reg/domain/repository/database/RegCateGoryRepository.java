/*
 * Gives shared query access to the hdm_regcategory entity through one instance built at class
 * load, plus a helper that wraps a single filter for the inherited query.
 */
package kd.hr.hdm.business.reg.domain.repository.database;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正类别 Repository
 *
 */
public class RegCateGoryRepository extends HRBaseServiceHelper {
    private static final RegCateGoryRepository REPOSITORY = new RegCateGoryRepository("hdm_regcategory");

    public RegCateGoryRepository(String entityName) {
        super(entityName);
    }

    public static RegCateGoryRepository getInstance() {
        return REPOSITORY;
    }

    /**
     * 查询转正类别
     */
    public DynamicObject[] listRegCateGory(String selectFields, QFilter filter) {
        // The lone filter becomes a one-element array, the form the inherited query takes.
        return query(selectFields, new QFilter[]{filter});
    }
}
