/*
 * Provides one shared repository over hdm_transferbatch, the batch transfer bill, whose update
 * persists a single batch bill through updateOne.
 */
package kd.hr.hdm.business.domain.transfer.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 批量调动单 Repository（表头及分录 entryentity）
 */
public class TransferBatchRepository extends HRBaseServiceHelper {

    private static final TransferBatchRepository REPOSITORY = new TransferBatchRepository("hdm_transferbatch");

    public TransferBatchRepository(String entityName) {
        super(entityName);
    }

    public static TransferBatchRepository getInstance() {
        return REPOSITORY;
    }

    public void update(DynamicObject batchBill) {
        updateOne(batchBill);
    }
}
