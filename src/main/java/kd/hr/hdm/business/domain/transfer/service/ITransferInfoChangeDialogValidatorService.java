/*
 * Gathers the checks run by the transfer info-change dialog. Most of them return a
 * Predicate<DataDiv>, so a caller can combine them with Predicate.and and test each one against
 * the DataDiv that wraps the bill. checkVersion and excutePerChgCrossValidate instead return a
 * direct answer: a boolean or a result map. validateStaff also receives a ThreadLocal holding a
 * StaffIsUpdateJudgementVO, which the caller owns. getInstance obtains the implementation from
 * HdmDomainServiceFactory.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.entity.StaffIsUpdateJudgementVO;
import kd.hr.hdm.common.transfer.enums.TransferCrossVerifyEnum;

/**
 * 调动信息变更弹窗校验服务
 */
public interface ITransferInfoChangeDialogValidatorService {

    static ITransferInfoChangeDialogValidatorService getInstance() {
        return HdmDomainServiceFactory.getService(ITransferInfoChangeDialogValidatorService.class);
    }

    /**
     * 信息变更的功能权限
     */
    Predicate<DataDiv> validateAuth(String customParam);

    /**
     * 任职变化时校验编制
     */
    Predicate<DataDiv> validateStaff(DynamicObject transferBill, IDataModel model, ThreadLocal<StaffIsUpdateJudgementVO> cache);

    /**
     * 人事异动交叉验证
     */
    Predicate<DataDiv> perChgCrossValidate(DynamicObject transferBill, IDataModel model);

    /**
     * 单据打开后是否未被修改
     */
    boolean checkVersion(DynamicObject lastestTransferBill, IDataModel oldVersion);

    /**
     * 终止的单据不可变更
     */
    Predicate<DataDiv> validateBillStatus();

    Predicate<DataDiv> validateExteranlProfileAndChgRecord(Long employeeId);

    Predicate<DataDiv> validateSavePostpatternEffctDate(String condition, String menuFlag, String orgValidateConfig, String companyValidateConfig);

    Map<String, Object> excutePerChgCrossValidate(DynamicObject ermanfile, TransferCrossVerifyEnum corss);
}
