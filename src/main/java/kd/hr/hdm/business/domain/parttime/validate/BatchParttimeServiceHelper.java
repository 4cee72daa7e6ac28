/*
 * Decides whether the batch part-time bill's workflow may be terminated, and either shows an error
 * notification or opens a modal confirmation form. terminateValidate branches on the bill status
 * code. The allowed cases call showTerminateConfirm, which passes the bill id to the form and
 * registers the plugin for the close callback.
 */
package kd.hr.hdm.business.domain.parttime.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @description 批量兼职记录单校验工具类
 */
public class BatchParttimeServiceHelper {
    private final static Log LOGGER = LogFactory.getLog(BatchParttimeServiceHelper.class);

    /**
     * 校验流程是否可终止
     * @param plugin 插件
     * @param dataEntity 批量兼职记录单
     * @param view 视图
     */
    public static void terminateValidate(AbstractFormPlugin plugin, DynamicObject dataEntity, IFormView view) {
        String billstatus = dataEntity.getString("billstatus");
        // Switching on a null billstatus throws a NullPointerException; codes not listed fall to
        // default and show nothing.
        switch (billstatus){
            case "A":
                view.showErrorNotification(
                        ResManager.loadKDString("检测到当前单据状态为暂存，不可终止流程。", "BatchParttimeServiceHelper_1", "hr-hdm-business", new Object[0]));
                break;
            // Codes B, D and G open the confirmation directly, with no further checks.
            case "B":
            case "D":
            case "G":
                showTerminateConfirm(plugin, view, dataEntity.getLong("id"));
                break;
            case "C":
                // For approved bills (C), termination is allowed only while some entry row still
                // has parttimestatus "0". The first such row opens the form and breaks, so the
                // form opens once. If no row matches, including when the entry collection is
                // empty, the error is shown instead.
                DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("entryentity");
                boolean flag = true;
                for (DynamicObject dy : dynamicObjectCollection) {
                    String parttimestatus = dy.getString("parttimestatus");
                    if ("0".equals(parttimestatus)){
                        showTerminateConfirm(plugin, view, dataEntity.getLong("id"));
                        flag = false;
                        break;
                    }
                }
                if (flag){
                    view.showErrorNotification(ResManager.loadKDString("检测到当前单据状态为审批通过，且兼职人员的兼职流程状态均为已兼职或兼职流程终止，不可终止流程。",
                            "BatchParttimeServiceHelper_5", "hr-hdm-business", new Object[0]));
                }
                break;
            case "E":
                view.showErrorNotification(
                        ResManager.loadKDString("检测到当前单据状态为审批不通过，不可终止流程。", "BatchParttimeServiceHelper_2", "hr-hdm-business", new Object[0]));
                break;
            case "F":
                view.showErrorNotification(
                        ResManager.loadKDString("检测到当前单据状态为已废弃，不可终止流程。", "BatchParttimeServiceHelper_3", "hr-hdm-business", new Object[0]));
                break;
            default:
                break;
        }
    }

    /**
     * 终止确认界面
     * @param plugin 插件
     * @param view 视图
     * @param billId 单据id
     */
    private static void showTerminateConfirm(AbstractFormPlugin plugin, IFormView view, long billId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hdm_batchparttermconfirm");
        showParameter.setCaption(ResManager.loadKDString("终止流程", "BatchParttimeServiceHelper_0", "hr-hdm-business", new Object[0]));
        showParameter.setCustomParam("id", billId);
        // The plugin receives the close event of the confirmation form under action id
        // "hdm_batchparttime".
        showParameter.setCloseCallBack(new CloseCallBack(plugin, "hdm_batchparttime"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }
}
