package kd.hr.hdm.business.domain.transfer.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;
import kd.hr.hdm.common.transfer.enums.TransferCrossVerifyEnum;

/**
 * @desc: 人事异动领域接口
 */
public interface ITransferPersonChangeService {
    /**
     * Obtained from HdmDomainServiceFactory by this interface type. Every method here is abstract,
     * so any implementation must provide all of them, including both the single and batch forms.
     */
    static ITransferPersonChangeService getInstance() {
        return HdmDomainServiceFactory.getService(ITransferPersonChangeService.class);
    }

    /**
     * 单人人事异动交叉验证
     *
     * @param dataDiv 数据集合
     */
    void excutePersonChangeCrossValidate(DataDiv dataDiv);

    /**
     * 批量人事异动交叉验证
     *
     * @param dataDivs 数据集合
     */
    void excuteBatchPersonChangeCrossValidate(List<DataDiv> dataDivs);

    /**
     * 人事异动通知
     *
     * @param transferBill 异动单据
     * @param operateType  操作类型
     */
    void excutePersonChangeNotice(DynamicObject transferBill, PersonChangeOperateTypeEnum operateType);

    /**
     * 批量人事异动通知
     *
     * @param transferBills 异动单据数组
     * @param operateType   操作类型码
     */
    void excuteBatchPersonChangeNotice(List<DynamicObject> transferBills, PersonChangeOperateTypeEnum operateType);

    /**
     * 人事异动生效
     *
     * @param billId      单据ID
     * @param operateType 操作码
     * @throws Exception 抛出异常
     */
    void excutePersonChangeEffect(Long billId, PersonChangeOperateTypeEnum operateType) throws Exception;


    /**
     * 人事异动失败通知
     *
     * @param billId 单据ID
     */
    void excutePersonChangeEffectFail(Long billId);

    /**
     * 人事异动成功通知
     *
     * @param billId 单据ID
     */
    void excutePersonChangeEffectSuccess(Long billId);

    /**
     * 策略交叉验证
     *
     * @param transferBill 异动单据
     * @param verifyEnum   交叉验证类型
     */
    Map<String, Object> excutePerChgCrossValidate(DynamicObject transferBill, TransferCrossVerifyEnum verifyEnum);



    /**
     * This has no Javadoc and takes one bill object, while the effect methods above take a bill
     * ID. It returns nothing, so callers get no status result back.
     */
    void updateBatchTransferBillStatus(DynamicObject transferBill);
}
