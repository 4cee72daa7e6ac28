/*
 * Supplies save-time rules as predicates over one DataDiv or a list of them. They cover bill
 * status, version effective dates under position and capacity limits, and staff information,
 * checked singly against a bill or in batch. The defaults accept everything, but the batch
 * staff-info check has no default, so every implementation must supply it.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;

/**
 * @desc: 异动单保存服务规则校验器
 *
 */
public interface ITransferSaveValidatorService {
  static ITransferSaveValidatorService getInstance() {
    return HdmDomainServiceFactory.getService(ITransferSaveValidatorService.class);
  }

  /**
   * 单据状态校验
   */
  default Predicate<DataDiv> validateBillStatus() {
    return p -> true;
  }
  /**
   * 保存版本校验
   */
  default Predicate<List<DataDiv>> validateSavePostpatternEffctDate(String boId, String visionRecord, String posLimit, String capLimit) {
    return p -> true;
  }

  /**
   * 根据员工人事信息单据校验
   * */
  default Predicate<DataDiv> validateStaffInfo(DynamicObject transferPchgBill) {
    return p -> true;
  }

  /**
   * 批量员工人事信息校验
   * */
  Predicate<List<DataDiv>> validateStaffInfo();
}
