/*
 * Provides one shared repository for "hdm_entryregbill", created in a static block; it adds no
 * methods, so all behaviour comes from HRBaseServiceHelper.
 */
package kd.hr.hdm.business.repository;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 报道登记服务帮助类
 */
public class RegEntryRepository extends HRBaseServiceHelper {

    private static final RegEntryRepository service;

    static {
        service = new RegEntryRepository("hdm_entryregbill");
    }

    private RegEntryRepository(String entityName) {
        super(entityName);
    }

    public static RegEntryRepository getInstance() {
        return service;
    }
}
