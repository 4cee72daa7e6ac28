/*
 * Reads and updates entries of a batch transfer. queryEntryEntities returns the entry rows for a
 * batch id "mid". update saves an edited entry inside a transaction and always keeps the stored
 * bill status. If the person on the entry changed, update also re-occupies staff for the entry.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Collections;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.domain.transfer.entity.StaffIsUpdateJudgementVO;
import kd.hr.hdm.business.domain.transfer.repository.BatchTransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBatchEntryService;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;

/**
 * 基于entry表数据操作的批量调动服务
 *
 */
public class TransferBatchEntryServiceImpl implements ITransferBatchEntryService {

  private static final Log LOG = LogFactory.getLog(TransferBatchEntryServiceImpl.class);

  @Override
  public DynamicObject[] queryEntryEntities(Long mid) {
    // A null batch id returns an empty array without touching the repository.
    if (Objects.isNull(mid)) {
      return new DynamicObject[0];
    }
    return BatchTransferBillRepository.getInstance().queryEntryEntities(mid);
  }

  @Override
  public void update(DynamicObject newDynamicObject) {
    // The transaction is closed in the outer finally, whether the update succeeds or fails.
    TXHandle tx = TX.required();
    try {

      // Reloads the stored bill by the new object's id with the staff service's field list.
      // StaffIsUpdateJudgementVO compares the two to decide whether the person changed.
      DynamicObject oldDynamicObject = ITransferBillService.getInstance().
          queryOne(TransferStaffService.getInstance().getSelectProperties(), newDynamicObject.getLong("id"));
      // 判断是否修改人员
      StaffIsUpdateJudgementVO staffIsUpdateJudgementVO = new StaffIsUpdateJudgementVO(oldDynamicObject,newDynamicObject);
      boolean update = staffIsUpdateJudgementVO.isUpdate();


      // The stored bill status overwrites whatever the incoming object carries, so this path never
      // changes billstatus.
      newDynamicObject.set("billstatus",oldDynamicObject.getString("billstatus"));
      try {
        BatchTransferBillRepository.getInstance().update(newDynamicObject);
        LOG.info("ITransferBatchEntryService.update: {}", update);
        // Staff is occupied again only when the person changed, and it is done in the same
        // transaction as the save.
        if (update) {
          // 占用人员
          TransferStaffService.getInstance().occupyStaff(Collections.singletonList(newDynamicObject), true);
        }
      } catch (Exception e) {
        LOG.error("ITransferBatchEntryService error: ", e);
        tx.markRollback();
        throw new KDBizException(e.getMessage());
      }
    } finally {
      tx.close();
    }
  }
}
