/*
 * Implements the part-time batch import extension hook with an empty body, so entry import events
 * pass through it untouched.
 */
package kd.hr.hdm.business.reg.domain.service.impl.proxy;

import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;
import kd.sdk.hr.hdm.business.parttime.IBatchPartTimeImportExtendService;

/**
 * 批量维护兼职
 */
public class BatchPartTimeImportExtendServiceImpl implements IBatchPartTimeImportExtendService {

    @Override
    public void extendPartTimeEntryImport(BeforeImportEntryEventArgs beforeImportEntryEventArgs) {
    }
}
