/*
 * Maps each transfer operation to the permission item id to check, held in the public field
 * itermId. It also builds the message shown when that data-permission check fails.
 */
package kd.hr.hdm.common.transfer.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 调动操作的权限项
 */
public enum TransferPermItermIdEnum {

    /**
     * 提交
     */
    SUBMIT("HRQXX0004"),

    /**
     * 提交并生效
     */
    SUBMITEFFECT("HRQXX0005");

    public final String itermId;

    TransferPermItermIdEnum(String itermId) {
        this.itermId = itermId;
    }

    /**
     * 无数据权限时的提示
     *
     * @param scope  batch为批量调动，其他为调动
     * @param opName 操作名称
     */
    public static String getSubmitMsg(String scope, String opName) {
        // Any scope other than "batch", including null, selects the single-bill wording, because
        // the literal is the receiver of equals.
        String bill = "batch".equals(scope)
                ? ResManager.loadKDString("批量调动单", "TransferPermItermIdEnum_0", "hr-hdm-business", new Object[0])
                : ResManager.loadKDString("调动单", "TransferPermItermIdEnum_1", "hr-hdm-business", new Object[0]);
        // For example, scope "batch" with opName "提交" gives "您没有该批量调动单的“提交”数据权限。". The positional
        // %1$s and %2$s let a translation reorder the two values.
        return String.format(ResManager.loadKDString("您没有该%1$s的“%2$s”数据权限。", "TransferPermItermIdEnum_2",
                "hr-hdm-business", new Object[0]), bill, opName);
    }
}
