/*
 * Holds one shared helper bound to the hdm_regtrace entity, created at class load; every data
 * operation comes from the inherited base helper.
 */
package kd.hr.hdm.business.reg.domain.repository.database;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正轨迹 Repository
 *
 */
public class RegTraceRepository extends HRBaseServiceHelper {
    private static final RegTraceRepository REPOSITORY = new RegTraceRepository("hdm_regtrace");

    public RegTraceRepository(String entityName) {
        super(entityName);
    }

    public static RegTraceRepository getInstance() {
        return REPOSITORY;
    }
}
