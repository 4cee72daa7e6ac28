/*
 * Defines the hooks that write a transfer bill's outcome back after a change fails or succeeds.
 * getInstance passes this interface's class to HdmDomainServiceFactory.getService, and each
 * default returns an empty string unless an implementation overrides it.
 */
package kd.hr.hdm.business.domain.transfer.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @desc: 变动记录回写处理相关服务
 */
public interface ITransferPersonCallBackService {
    static ITransferPersonCallBackService getInstance() {
        return HdmDomainServiceFactory.getService(ITransferPersonCallBackService.class);
    }

    /**
     * 变动失败回写
     */
    default String executeFailCallBack(DynamicObject transferBill, JSONObject effectOp, long currentUserId) {
      return "";
    }

    /**
     * 变动成功回写
     */
    default String executeSuccessCallBack(DynamicObject transferBill, JSONObject effectOp, long currentUserId, JSONArray transferedModifyDataArray) {
        // Unlike the failure hook, this one also receives the array of modified data, which the
        // default does not read.
        return "";
    }
}
