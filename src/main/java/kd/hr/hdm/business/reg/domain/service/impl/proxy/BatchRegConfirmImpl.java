/*
 * Default tenant hook for batch regularization confirmation. Both callbacks ignore their arguments
 * and return neutral values: an empty map and an empty string.
 */
package kd.hr.hdm.business.reg.domain.service.impl.proxy;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.sdk.hr.hdm.business.batch.IBatchRegConfirmProxy;
import kd.hr.hdm.business.reg.entity.BatchRegInfo;

/**
 * 批量转正服务租户自定义
 */
public class BatchRegConfirmImpl implements IBatchRegConfirmProxy {

    /**
     * 批量转正时,可获取primayinfo字段数据。需要修改默认待转正数据时,可实现该接口
     * 默认不做修改
     */
    @Override
    public Map<String, Object> postExecuteProbationMap(BatchRegInfo batchRegInfo) {
        return new HashMap<>();
    }

    /**
     * Returns an empty string without reading the JSON data or touching the model.
     */
    @Override
    public String postInitEntryData(JSONObject data, IDataModel model) {
        return "";
    }
}
