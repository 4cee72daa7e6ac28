/*
 * Exposes a single shared helper for the hdm_regupgraderecord entity, built at class load and
 * returned by getInstance; data access is left to the inherited base helper.
 */
package kd.hr.hdm.business.reg.domain.repository.database;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正升级记录 Repository
 *
 */
public class RegUpgradeRecordRepository extends HRBaseServiceHelper {
    private static final RegUpgradeRecordRepository REPOSITORY = new RegUpgradeRecordRepository("hdm_regupgraderecord");

    public RegUpgradeRecordRepository(String entityName) {
        super(entityName);
    }

    public static RegUpgradeRecordRepository getInstance() {
        return REPOSITORY;
    }
}
