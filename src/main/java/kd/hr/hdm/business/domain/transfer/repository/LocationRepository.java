/*
 * Looks up an employee's current work location in hrpi_baselocation through one shared repository
 * instance.
 */
package kd.hr.hdm.business.domain.transfer.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 员工工作地点 Repository
 */
public class LocationRepository extends HRBaseServiceHelper {

    private static final LocationRepository REPOSITORY = new LocationRepository("hrpi_baselocation");

    public LocationRepository(String entityName) {
        super(entityName);
    }

    public static LocationRepository getInstance() {
        return REPOSITORY;
    }

    /**
     * 员工当前的工作地点，没有时为null
     */
    public DynamicObject getLoacition(long employeeId) {
        // Filters to the current version (iscurrentversion 1) with businessstatus 1, so historical
        // and inactive records are ignored; only id and location are loaded.
        return queryOne("id,location", new QFilter[] {new QFilter("employee", "=", employeeId),
                new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1")});
    }
}
