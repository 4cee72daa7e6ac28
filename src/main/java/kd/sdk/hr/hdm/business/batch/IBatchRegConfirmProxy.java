package kd.sdk.hr.hdm.business.batch;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hdm.business.reg.entity.BatchRegInfo;

/**
 * 批量转正扩展接口
 */
public interface IBatchRegConfirmProxy {

    /**
     * 批量转正时修改待转正数据
     * @param batchRegInfo 待转正人员的档案、附属信息与扩展数据
     * @return 扩展数据
     */
    Map<String, Object> postExecuteProbationMap(BatchRegInfo batchRegInfo);

    /**
     * 初始化分录数据后的处理
     * @param data 分录数据
     * @param model 数据模型
     * @return 提示信息，空串为无
     */
    String postInitEntryData(JSONObject data, IDataModel model);
}
