package kd.sdk.hr.hdm.business.parttime;

import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;

/**
 * 批量维护兼职导入扩展接口
 */
public interface IBatchPartTimeImportExtendService {

    /**
     * 分录导入前的处理
     * @param beforeImportEntryEventArgs 导入事件参数
     */
    void extendPartTimeEntryImport(BeforeImportEntryEventArgs beforeImportEntryEventArgs);
}
