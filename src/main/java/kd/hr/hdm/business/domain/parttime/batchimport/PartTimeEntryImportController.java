/*
 * Supplies the part-time import flow with its two collaborators: the validation service looked up
 * through PartTimeEntryImportValidateService, and a data builder.
 */
package kd.hr.hdm.business.domain.parttime.batchimport;

import kd.hr.hdm.business.common.batch.EntryImportController;
import kd.hr.hdm.business.common.batch.EntryImportValidateService;

public class PartTimeEntryImportController extends EntryImportController {

    private static final PartTimeEntryImportController IMPORT_CONTROL = new PartTimeEntryImportController();

    public static PartTimeEntryImportController getInstance() {
        return IMPORT_CONTROL;
    }

    @Override
    protected EntryImportValidateService getEntryImportValidateService() {
        return PartTimeEntryImportValidateService.getInstance();
    }

    @Override
    protected PartTimeEntryImportDataBuilder getEntryImportDataBuilder() {
        // Creates a new builder on each call, unlike the single controller held in IMPORT_CONTROL,
        // so no builder state is shared between calls.
        return new PartTimeEntryImportDataBuilder();
    }
}
