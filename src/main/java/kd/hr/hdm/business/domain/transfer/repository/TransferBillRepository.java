/*
 * Reads and writes transfer bills in hdm_transferbasebill through one shared instance. Besides
 * save and update wrappers, it answers two lookups by department employment (bdepemp). One finds
 * bills still in process, optionally excluding given ids. The other finds bills in chosen
 * statuses, using the shared query field list.
 */
package kd.hr.hdm.business.domain.transfer.repository;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.common.transfer.util.TransferPageHelperUtil;

/**
 * 调动单 Repository
 */
public class TransferBillRepository extends HRBaseServiceHelper {

    private static final TransferBillRepository REPOSITORY = new TransferBillRepository("hdm_transferbasebill");

    /**
     * 流程中的调动状态：调动中、待生效
     */
    private static final List<String> IN_PROCESS_STATUS = Arrays.asList("1", "4");

    public TransferBillRepository(String entityName) {
        super(entityName);
    }

    public static TransferBillRepository getInstance() {
        return REPOSITORY;
    }

    public void batchUpdate(List<DynamicObject> transferBills) {
        // Converts the list to an array so that one update call covers all the bills.
        update(transferBills.toArray(new DynamicObject[0]));
    }

    public void update(DynamicObject transferBill) {
        updateOne(transferBill);
    }

    public void batchSave(DynamicObject[] transferBills) {
        save(transferBills);
    }

    /**
     * 这些部门任职下流程中的调动单
     */
    public DynamicObjectCollection getSubmitTransferBillById(List<Long> bdepempIds) {
        // Passing null means no ids are excluded.
        return getSubmitTransferBillById(bdepempIds, null);
    }

    /**
     * 这些部门任职下流程中的调动单，不含给定id的单据
     */
    public DynamicObjectCollection getSubmitTransferBillById(List<Long> bdepempIds, List<Long> ids) {
        QFilter filter = new QFilter("bdepemp", "in", bdepempIds).and("transferstatus", "in", IN_PROCESS_STATUS);
        if (ids != null) {
            // Only null skips this condition; an empty ids list is still added as a not in filter.
            filter.and("id", "not in", ids);
        }
        DynamicObjectCollection transferBills = new DynamicObjectCollection();
        // mid.billno loads the number of each bill's batch bill alongside the bill, and the result
        // array is wrapped in a DynamicObjectCollection.
        transferBills.addAll(Arrays.asList(query("id,bdepemp,transfertype,billno,mid.billno", filter.toArray())));
        return transferBills;
    }

    /**
     * 这些部门任职下的调动单，给定调动状态时只取这些状态的单据
     */
    public DynamicObject[] queryTransferBillInfoByBdepempIds(List<Long> bdepempIds, String[] statusFilters) {
        QFilter filter = new QFilter("bdepemp", "in", bdepempIds);
        // A null or empty statusFilters adds no status condition, so bills in every status are
        // returned.
        if (statusFilters != null && statusFilters.length > 0) {
            filter.and("transferstatus", "in", statusFilters);
        }
        return query(TransferPageHelperUtil.QUERYFIELD, filter.toArray());
    }
}
