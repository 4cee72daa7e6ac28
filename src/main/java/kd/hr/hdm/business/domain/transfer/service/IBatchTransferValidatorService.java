/*
 * Declares the validation steps for batch transfers. The save, submit and submit-with-effect
 * checks each return DataDiv results, and buildOperateInfoByValResult turns such results into the
 * operation summary. isMvpFieldChanged compares a bill with its earlier state.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;

/**
 * 批量调动校验服务
 */
public interface IBatchTransferValidatorService {

    static IBatchTransferValidatorService getInstance() {
        // Resolved through HdmDomainServiceFactory, whose map points this name at
        // BatchTransferValidatorServiceImpl.
        return HdmDomainServiceFactory.getService(IBatchTransferValidatorService.class);
    }

    /**
     * 批量提交生效校验
     */
    List<DataDiv> submitEffectValidate(List<DynamicObject> entryTransferBill, String menuFlag);

    /**
     * 校验结果写回分录并汇总：人数、失败与成功人数、导出表头与数据、操作类型、失败原因
     */
    Map<String, Object> buildOperateInfoByValResult(List<DataDiv> dataDivs, TransferOperateTypeEnum operateTypeEnum);

    /**
     * 批量保存校验
     */
    List<DataDiv> saveValidate(DynamicObject batchTransferBill, List<DynamicObject> entryTransferBill, String menuFlag);

    /**
     * 批量提交校验
     */
    List<DataDiv> submitValidate(DynamicObject batchTransferBill, List<DynamicObject> entryTransferBill, String menuFlag);

    /**
     * 实际调入组织、职位、岗位或生效日期是否变化
     */
    boolean isMvpFieldChanged(DynamicObject newTransferBill, DynamicObject oldTransferBill);
}
