/*
 * Supplies the transfer batch import with its validation service and row data builder by
 * overriding two hooks of the inherited import flow, and exposes one shared controller instance
 * through getInstance.
 */
package kd.hr.hdm.business.domain.transfer.batchimport;

import kd.hr.hdm.business.common.batch.EntryImportController;
import kd.hr.hdm.business.common.batch.EntryImportValidateService;

/**
 * 转岗批量导入的入口方法
 */
public class TransferEntryImportController extends EntryImportController {

    /**
     * 单例
     */
    private static final TransferEntryImportController IMPORT_CONTROL = new TransferEntryImportController();

    public static TransferEntryImportController getInstance() {
        return IMPORT_CONTROL;
    }

    @Override
    protected EntryImportValidateService getEntryImportValidateService() {
        return TransferEntryImportValidateService.getInstance();
    }

    @Override
    protected TransferEntryImportDataBuilder getEntryImportDataBuilder() {
        // A new builder is made on every call because the builder keeps per-batch state, such as
        // employee ids and its number-to-id helper.
        return new TransferEntryImportDataBuilder();
    }


}
