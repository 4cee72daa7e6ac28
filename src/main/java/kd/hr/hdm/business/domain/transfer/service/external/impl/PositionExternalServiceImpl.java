/*
 * Forwards dark-position add, enable, disable and add-by-job requests to IStandardPositionService
 * through the shared InvokeHandler and returns the response map unchanged. Add, enable and
 * add-by-job each make their call inside a TX.notSupported scope, so the remote work does not join
 * the caller's transaction. Disable makes its call inside whatever transaction the caller holds.
 */
package kd.hr.hdm.business.domain.transfer.service.external.impl;

import java.util.List;
import java.util.Map;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.hr.hdm.business.domain.transfer.service.external.PositionExternalService;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeHandler;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeParam;

public class PositionExternalServiceImpl implements PositionExternalService {

    @Override
    public Map<String, Object> invokerAddDarkPosition(List<Map<String, Object>> paramMaps) {
        // 不支持合并事务
        try (TXHandle txHandle = TX.notSupported()) {
            return (Map<String, Object>) InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hbpm", "IStandardPositionService", "addDarkPosition"), paramMaps);
        }
    }

    @Override
    public Map<String, Object> invokerEnableDarkPosition(List<Map<String, Object>> paramMaps) {
        // This uses the same scope as the add call: try-with-resources closes the handle whether
        // the call returns or throws, which ends the not-supported scope.
        try (TXHandle txHandle = TX.notSupported()) {
            return (Map<String, Object>) InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hbpm", "IStandardPositionService", "enableDarkPosition"), paramMaps);
        }
    }

    @Override
    public Map<String, Object> invokerDisableDarkPosition(List<Map<String, Object>> paramMaps) {
        return (Map<String, Object>) InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hbpm", "IStandardPositionService", "disableDarkPosition"), paramMaps);
    }

    @Override
    public Map<String, Object> invokerAddDarkPositionByJob(List<Map<String, Object>> paramMaps) {
        // 不支持合并事务
        try (TXHandle txHandle = TX.notSupported()) {
            return (Map<String, Object>) InvokeHandler.getInstance().invokeService(new InvokeParam("hrmp", "hbpm", "IStandardPositionService", "addDarkPositionByJob"), paramMaps);
        }
    }
}
