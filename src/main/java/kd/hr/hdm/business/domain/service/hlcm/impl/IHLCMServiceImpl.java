/*
 * Implements the contract lookups by sending a parameter map to the queryContracts method of the
 * remote hlcm IHLCMService through HRMServiceHelper.invokeHRService. Both methods filter on
 * protocoltype 1 and log the parameters and the raw response as JSON. The single-number method
 * returns only the first contract, while the batch method returns the whole contracts list. Both
 * return null when the response is null or not marked successful.
 */
package kd.hr.hdm.business.domain.service.hlcm.impl;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.domain.service.hlcm.IHLCMService;

public class IHLCMServiceImpl implements IHLCMService {
    private static final Log LOGGER = LogFactory.getLog(IHLCMServiceImpl.class);

    @Override
    public Map<String, Object> queryContractByEmpNumber(String empNumber) {
        Map<String, Object> params = new HashMap<>(16);
        // The single number is wrapped in a one-element array, so the request has the same shape
        // as the batch call.
        params.put("empnumber", new String[]{empNumber});
        //劳动合同
        params.put("protocoltype", new String[]{"1"});
        LOGGER.info("queryContractByEmpNumber params:{}", JSONObject.toJSONString(params));
        Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRService("hlcm", "IHLCMService",
                "queryContracts",new Object[]{params});
        LOGGER.info("queryContractByEmpNumber result:{}", JSONObject.toJSONString(result));
        if (result != null && (boolean) result.get("success")) {
            List<Map<String, Object>> contracts = (List<Map<String, Object>>) result.get("contracts");
            if (contracts != null && contracts.size() > 0) {
                // When several contracts come back, only index 0 is returned. An empty or absent
                // list falls through to null.
                return contracts.get(0);
            }
        }
        return null;
    }

    @Override
    public List<Map<String, Object>> queryContractByEmpNumbers(List<String> empNumberList) {
        Map<String, Object> params = new HashMap<>(16);
        params.put("empnumber", empNumberList.toArray(new String[0]));
        //劳动合同
        params.put("protocoltype", new String[]{"1"});
        LOGGER.info("queryContractByEmpNumber params:{}", JSONObject.toJSONString(params));
        Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRService("hlcm", "IHLCMService",
                "queryContracts",new Object[]{params});
        LOGGER.info("queryContractByEmpNumber result:{}", JSONObject.toJSONString(result));
        if (result != null && (boolean) result.get("success")) {
           // This may itself be null if the response has no contracts entry.
           return (List<Map<String, Object>>) result.get("contracts");

        }
        return null;
    }
}
