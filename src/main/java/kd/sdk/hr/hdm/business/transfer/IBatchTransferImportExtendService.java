package kd.sdk.hr.hdm.business.transfer;

import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;

/**
 * 批量调动导入扩展接口
 */
public interface IBatchTransferImportExtendService {

    /**
     * 分录导入前的处理
     * @param importEntryEventArgs 导入事件参数
     */
    void extendTransferEntryImport(BeforeImportEntryEventArgs importEntryEventArgs);
}
