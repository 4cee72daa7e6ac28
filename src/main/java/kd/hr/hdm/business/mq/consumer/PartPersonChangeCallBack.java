/*
 * Handles the result message of a part-time or part-time-end personnel change. The billSource
 * field decides which repository loads the bill by billId, and the same flag decides how the bill
 * is written back. Only a successful part-time application receives the new ids from the message;
 * an end bill only gets its sync status.
 */
package kd.hr.hdm.business.mq.consumer;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.repository.ParttimeApplyRepository;
import kd.hr.hdm.business.repository.ParttimeEndRepository;

/**
 * 兼职、兼职结束人员变动结果回调：回写单据的同步状态，兼职成功时回写兼职状态及新的档案、任职、员工、管理范围
 */
public class PartPersonChangeCallBack {

    private static final Log LOGGER = LogFactory.getLog(PartPersonChangeCallBack.class);

    private static final String END_BILL = "hdm_parttimeendbill";

    /**
     * The same field list is used to query both bill types.
     */
    private static final String SELECT_PROPERTIES = "id,syncstatus,parttimestatus,partfile,adepemp,aemployee,acmpemp";

    public void dealWithMessage(JSONObject chgResult) {
        LOGGER.info("PartPersonChangeCallBack dealWithMessage chgResult={}", chgResult);
        Long billId = chgResult.getLong("billId");
        // Any billSource other than the end bill, including null, is handled as a part-time
        // application.
        boolean endBill = END_BILL.equals(chgResult.getString("billSource"));
        DynamicObject bill = endBill ? ParttimeEndRepository.getInstance().queryOne(SELECT_PROPERTIES, billId)
                : ParttimeApplyRepository.getInstance().queryOne(SELECT_PROPERTIES, billId);
        // An unknown bill id is logged and the message is dropped without an exception.
        if (bill == null) {
            LOGGER.error("PartPersonChangeCallBack no bill {} of {}", billId, chgResult.getString("billSource"));
            return;
        }
        // 变动失败：同步失败
        if (!chgResult.getBooleanValue("success")) {
            // getBooleanValue gives false when success is absent, so such a message counts as a
            // failure.
            bill.set("syncstatus", "0");
        } else {
            bill.set("syncstatus", "1");
            if (!endBill) {
                // 兼职生效：已兼职，记录兼职档案及任职
                bill.set("parttimestatus", "1");
                // getLong returns null for an absent key, so a missing id in the message sets the
                // matching field to null.
                bill.set("partfile", chgResult.getLong("newErfileId"));
                bill.set("adepemp", chgResult.getLong("newDepEmpId"));
                bill.set("aemployee", chgResult.getLong("newEmployeeId"));
                bill.set("acmpemp", chgResult.getLong("newComEmpId"));
            }
        }
        // The end bill is stored with saveOne and the application with update, each through its
        // own repository.
        if (endBill) {
            ParttimeEndRepository.getInstance().saveOne(bill);
        } else {
            ParttimeApplyRepository.getInstance().update(bill);
        }
    }
}
