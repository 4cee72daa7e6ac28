/*
 * Forwards personnel-change cross-validation to one remote service through InvokeHandler and casts
 * each reply to a map.
 */
package kd.hr.hdm.business.domain.parttime.external.impl;

import java.util.List;
import java.util.Map;

import kd.hr.hdm.business.domain.parttime.external.IParttimePersonalChangeService;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeHandler;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeParam;

public class ParttimePersonalChangeServiceImpl implements IParttimePersonalChangeService {
    @Override
    public Map<String, Object> invokerSingleCrossValidate(Map<String, Object> paramMap) {
        // The single-record call targets crossValidate with one parameter map.
        return (Map<String, Object>) InvokeHandler.getInstance().invokeService(
                new InvokeParam("hr", "hpfs", "IHPFSPersonChgService","crossValidate"),
                paramMap);
    }

    @Override
    public Map<String, Object> invokerBatchCrossValidate(List<Map<String, Object>> params) {
        // The batch call targets crossValidateBatch and sends the whole list in one request rather
        // than making one call per map.
        return (Map<String, Object>) InvokeHandler.getInstance().invokeService(
                new InvokeParam("hr", "hpfs", "IHPFSPersonChgService","crossValidateBatch"),
                params);
    }
}
