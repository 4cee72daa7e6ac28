/*
 * Repository for "hbss_laborrelstatus" that queries by a single id, by a list of ids, or across
 * every row.
 */
package kd.hr.hdm.business.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 雇员-用工关系信息仓库类
 */
public class LaborrelstatusRepository extends HRBaseServiceHelper{

    private static final LaborrelstatusRepository LABORRELSTATUS_REPOSITORY = new LaborrelstatusRepository("hbss_laborrelstatus");

    public LaborrelstatusRepository(String entityName) {
        super(entityName);
    }

    public static LaborrelstatusRepository getInstance(){
        return LABORRELSTATUS_REPOSITORY;
    }

    @Override
    public DynamicObject queryOne(String fields, Object id) {
        // Overrides the inherited queryOne so the id goes into an "in" filter on the id field.
        return LABORRELSTATUS_REPOSITORY.queryOne(fields,new QFilter("id","in",id));
    }

    public DynamicObject[] queryOriginalArray(String fields, List<Long> ids){
        return LABORRELSTATUS_REPOSITORY.queryOriginalArray(fields,new QFilter("id","in",ids).toArray());
    }

    public DynamicObject[] queryAll(String fields){
        // The condition 1 = 1 is always true, so this returns every row with the requested fields.
        return LABORRELSTATUS_REPOSITORY.query(
                fields,
                new QFilter("1", "=", 1).toArray()
        );
    }

}
