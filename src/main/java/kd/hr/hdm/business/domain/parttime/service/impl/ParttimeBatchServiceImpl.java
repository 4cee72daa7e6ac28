/*
 * Serves the batch part-time record bill. The query and update methods pass straight through to
 * the ParttimeBatchRepository singleton, and beforeValidateDelete gates the delete operation. The
 * gate runs in two passes: the first shows a confirmation prompt and cancels, and a later pass
 * whose operation options carry an "afterconfirm" variable goes through without a prompt.
 */
package kd.hr.hdm.business.domain.parttime.service.impl;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.parttime.repository.ParttimeBatchRepository;
import kd.hr.hdm.business.domain.parttime.service.IParttimeBatchService;

/**
 * @description 批量兼职记录单服务接口实现
 */
public class ParttimeBatchServiceImpl implements IParttimeBatchService {
    private static final Log LOGGER = LogFactory.getLog(ParttimeBatchServiceImpl.class);

    /**
     * 根据批次ID查询批次数据
     * @param fields 查询字段
     * @param id 批次ID
     * @return 批量兼职记录单
     */
    @Override
    public DynamicObject queryOne(String fields, long id) {
        return ParttimeBatchRepository.getInstance().queryOne(fields, id);
    }

    /**
     * 根据查询条件查询符合的批次
     * @param fields 查询字段
     * @param qFilters 查询条件
     * @return 批量兼职记录单集合
     */
    @Override
    public DynamicObject[] query(String fields, QFilter[] qFilters) {
        return ParttimeBatchRepository.getInstance().query(fields, qFilters);
    }

    /**
     * 修改批次
     * @param dy 批次
     */
    @Override
    public void update(DynamicObject dy) {
        ParttimeBatchRepository.getInstance().update(dy);
    }

    /**
     * 删除前校验
     */
    @Override
    public void beforeValidateDelete(AbstractFormPlugin formPlugin, BeforeDoOperationEventArgs args, String billStatus) {
        // Only status code "A", the saved-draft state named in the message, may be deleted; any
        // other status, including null, shows the error and cancels without prompting.
        if (!"A".equals(billStatus)) {
            formPlugin.getView().showErrorNotification(
                    ResManager.loadKDString("只可删除单据状态为暂存的单据！", "ParttimeBatchServiceImpl_0", "hr-hdm-business", new Object[0]));
            args.setCancel(true);
            return;
        }

        FormOperate operate = (FormOperate)args.getSource();
        RefObject<String> afterConfirm = new RefObject();
        // tryGetVariableValue returns false when the option has no "afterconfirm" variable, so a
        // delete that has not been confirmed is stopped here. The dialog's callback id "delete"
        // and the plugin as listener let the plugin react to the user's answer.
        if (!operate.getOption().tryGetVariableValue("afterconfirm", afterConfirm)) {
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("delete", formPlugin);
            String confirmTip = ResManager.loadKDString("选中的数据删除后将不可恢复，是否继续？", "ParttimeBatchServiceImpl_1",
                    "hr-hdm-business", new Object[0]);
            formPlugin.getView().showConfirm(confirmTip, MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                    confirmCallBacks);
            args.setCancel(true);
        }
    }
}
