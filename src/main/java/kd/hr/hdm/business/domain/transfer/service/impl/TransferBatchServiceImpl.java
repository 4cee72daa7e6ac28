/*
 * Service for the batch transfer storage entity. queryOne, query and update each pass straight
 * through to the TransferBatchRepository singleton without adding filters, validation or
 * transactions.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.transfer.repository.TransferBatchRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBatchService;

/**
 * 功能描述:批量调动储存实体Batch的Service实现
 */

public class TransferBatchServiceImpl implements ITransferBatchService {
  private static final Log LOGGER = LogFactory.getLog(TransferBatchServiceImpl.class);

  @Override
  public DynamicObject queryOne(String fields, long id) {
    return TransferBatchRepository.getInstance().queryOne(fields, id);
  }

  @Override()
  public DynamicObject[] query(String fields, QFilter[] qFilters) {
    return TransferBatchRepository.getInstance().query(fields, qFilters);
  }

  @Override
  public void update(DynamicObject dy) {
      TransferBatchRepository.getInstance().update(dy);
  }

}
