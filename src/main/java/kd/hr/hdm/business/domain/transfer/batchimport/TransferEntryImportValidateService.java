/*
 * Declares the transfer batch import validation service type; getInstance returns the
 * implementation that HdmDomainServiceFactory resolves for this interface.
 */
package kd.hr.hdm.business.domain.transfer.batchimport;

import kd.hr.hdm.business.common.batch.EntryImportValidateService;
import kd.hr.hdm.business.domain.transfer.service.HdmDomainServiceFactory;

/**
 * 转岗批量导入校验服务类
 */
public interface TransferEntryImportValidateService extends EntryImportValidateService {

    static TransferEntryImportValidateService getInstance() {
        return HdmDomainServiceFactory.getService(TransferEntryImportValidateService.class);
    }
}
