/*
 * Forwards the data-rule permission query to matchDataRule on IHRCSBizDataPermissionService in the
 * hrcs app through InvokeHandler. All six arguments are passed in their declared order, and the
 * returned Object is cast unchecked to a map of bill id to Boolean.
 */
package kd.hr.hdm.business.domain.transfer.service.external.impl;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.transfer.service.external.HrcsExternalService;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeHandler;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeParam;

/**
 * 权限外部服务实现
 */
public class HrcsExternalServiceImpl implements HrcsExternalService {

    @Override
    public Map<Object, Boolean> invokeMatchDataRule(long userId, String appId, String pageId, String permItemId, QFilter[] filters,
            Object extra) {
        return (Map<Object, Boolean>) InvokeHandler.getInstance().invokeService(
                new InvokeParam("hrmp", "hrcs", "IHRCSBizDataPermissionService", "matchDataRule"), userId, appId, pageId, permItemId, filters, extra);
    }
}
