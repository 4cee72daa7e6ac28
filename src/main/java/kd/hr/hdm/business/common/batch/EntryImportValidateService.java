/*
 * The validation contract the controller calls before and after data building. Predicates record
 * results on each wrapper's ValidateContext, and the instance comes from HdmDomainServiceFactory.
 */
package kd.hr.hdm.business.common.batch;

import java.util.List;
import java.util.function.Predicate;

import kd.hr.hdm.business.domain.transfer.service.HdmDomainServiceFactory;

public interface EntryImportValidateService {

    static EntryImportValidateService getInstance() {
        return HdmDomainServiceFactory.getService(EntryImportValidateService.class);
    }

    /**
     * EntryImportController ignores the returned boolean and reads only the results that were
     * recorded.
     */
    Predicate<List<EntryImportWrapper>> beforeDataInitValidate();

    Predicate<List<EntryImportWrapper>> afterDataInitValidate();

    Predicate<EntryImportWrapper> doCommonValiddate();

    Predicate<EntryImportWrapper> doBusinessValiddate();


}
