/*
 * Supplies validator functions, each built from an action id, that take a form view, a data model
 * and an integer and yield a Boolean. They cover position, standard position and job, and whether
 * the former company assignment stays after a transfer. Every default returns null, so a check
 * exists only where an implementation overrides the method.
 */
package kd.hr.hdm.business.domain.transfer.service;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * @desc: 人员信息属性异动服务校验器
 *
 */
public interface ITransferPropertyChangeValidatorService {
  static ITransferPropertyChangeValidatorService getInstance() {
    return HdmDomainServiceFactory.getService(ITransferPropertyChangeValidatorService.class);
  }

  /**
   * 岗位校验
   */
  default HdmFunction<IFormView, IDataModel, Integer, Boolean> validatePosition(final long affActionId) {
    return null;
  }

  /**
   * 标准岗位校验
   */
  default HdmFunction<IFormView, IDataModel, Integer, Boolean> validateStPosition(final long affActionId) {
    return null;
  }

  /**
   * 职位校验
   */
  default HdmFunction<IFormView, IDataModel, Integer, Boolean> validateJob(final long affActionId) {
    return null;
  }

  /**
   * 调动任职经历后，原任职经历是否保留
   */
  default HdmFunction<IFormView, IDataModel, Integer, Boolean> isCompanyRemained(final String keyComSource,
                                                                                 final String keyComTarget,
                                                                                 final long affActionId) {
    // Besides the action id, this check takes the source and target company field keys.
    return null;
  }
}
