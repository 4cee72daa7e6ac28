/*
 * Reads and writes the entries of a batch transfer, which are transfer bills in
 * hdm_transferbasebill linked to their batch through mid. One shared instance is exposed both as
 * this repository and as a plain HRBaseServiceHelper.
 */
package kd.hr.hdm.business.domain.transfer.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.common.transfer.util.TransferPageHelperUtil;

/**
 * 批量调动分录 Repository：分录即所属批量调动单（mid）的调动单
 */
public class BatchTransferBillRepository extends HRBaseServiceHelper {

    private static final BatchTransferBillRepository REPOSITORY = new BatchTransferBillRepository("hdm_transferbasebill");

    public BatchTransferBillRepository(String entityName) {
        super(entityName);
    }

    public static BatchTransferBillRepository getInstance() {
        return REPOSITORY;
    }

    public static HRBaseServiceHelper getServiceHelper() {
        return REPOSITORY;
    }

    /**
     * 批量调动单的分录
     */
    public DynamicObject[] queryEntryEntities(Long mid) {
        // Loads the TransferPageHelperUtil.QUERYFIELD field list for the bills whose mid equals
        // the batch id. TransferBillRepository uses the same list, so both queries load the same
        // properties.
        return query(TransferPageHelperUtil.QUERYFIELD, new QFilter("mid", "=", mid).toArray());
    }

    public void update(DynamicObject entry) {
        updateOne(entry);
    }
}
