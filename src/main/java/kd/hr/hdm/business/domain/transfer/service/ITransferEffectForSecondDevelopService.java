package kd.hr.hdm.business.domain.transfer.service;

import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;

/**
 * 调动生效人事异动服务（二开入口）
 */
public interface ITransferEffectForSecondDevelopService {

    static ITransferEffectForSecondDevelopService getInstance() {
        return HdmDomainServiceFactory.getService(ITransferEffectForSecondDevelopService.class);
    }

    /**
     * 执行调动单的人事异动生效
     *
     * @param billId          单据ID
     * @param operateTypeEnum 操作类型
     * @return 处理信息
     * @throws Exception 生效异常
     */
    String excutePersonChangeEffect(Long billId, PersonChangeOperateTypeEnum operateTypeEnum) throws Exception;
}
