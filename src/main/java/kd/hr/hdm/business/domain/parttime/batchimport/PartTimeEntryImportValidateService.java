/*
 * Declares the part-time import validation contract, adding nothing to EntryImportValidateService
 * except a static lookup of its implementation.
 */
package kd.hr.hdm.business.domain.parttime.batchimport;

import kd.hr.hdm.business.common.batch.EntryImportValidateService;
import kd.hr.hdm.business.domain.transfer.service.HdmDomainServiceFactory;

/**
 * <p>
 * 兼职导入校验服务
 * </p>
 */

public interface PartTimeEntryImportValidateService extends EntryImportValidateService {


    /**
     * Resolves the implementation by interface type through HdmDomainServiceFactory on each call.
     */
    static PartTimeEntryImportValidateService getInstance(){
        return HdmDomainServiceFactory.getService(PartTimeEntryImportValidateService.class);
    }
}
