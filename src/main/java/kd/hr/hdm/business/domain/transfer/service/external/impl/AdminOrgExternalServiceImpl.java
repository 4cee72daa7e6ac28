/*
 * Implements the org, position and job lookups in two ways. Five calls go through InvokeHandler:
 * org info, org structure, and the three lookups by code. Each passes an InvokeParam naming the
 * target app, service and method, followed by the arguments. The id-based position,
 * standard-position and job-history calls instead delegate to the part-time module's external
 * services. InvokeHandler returns a plain Object, which is cast unchecked to the declared map
 * type. Because of erasure, an unexpected shape only fails with ClassCastException where a caller
 * reads the entries.
 */
package kd.hr.hdm.business.domain.transfer.service.external.impl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hr.hdm.business.domain.parttime.external.IJobExternalService;
import kd.hr.hdm.business.domain.parttime.external.IParttimeAdminOrgExternalService;
import kd.hr.hdm.business.domain.transfer.service.external.AdminOrgExternalService;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeHandler;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeParam;

/**
 * 组织、岗位、职位外部服务实现
 */
public class AdminOrgExternalServiceImpl implements AdminOrgExternalService {

    @Override
    public Map<String, Map<String, Object>> invokeAdminOrgInfoQuery(List<Long> adminOrgIds) {
        return (Map<String, Map<String, Object>>) InvokeHandler.getInstance().invokeService(
                new InvokeParam("hrmp", "haos", "IHAOSAdminOrgService", "queryAdminOrgInfo"), adminOrgIds);
    }

    @Override
    public Map<String, Map<String, Object>> invokeAdminOrgStructQuery(List<Long> adminOrgIds) {
        return (Map<String, Map<String, Object>>) InvokeHandler.getInstance().invokeService(
                new InvokeParam("hrmp", "haos", "IHAOSAdminOrgService", "queryAdminOrgStruct"), adminOrgIds);
    }

    @Override
    public Map<String, Object> invokeQueryPositionHis(List<Long> positionIds, Date date) {
        return IParttimeAdminOrgExternalService.getInstance().invokeQueryPositionHis(positionIds, date);
    }

    @Override
    public Map<String, Object> invokeQueryStandardPosition(List<Long> stdPositionIds) {
        // Any date is ignored here: the standard-position version is always requested as of the
        // current time. Two calls made on either side of a version change can therefore return
        // different versions.
        return IParttimeAdminOrgExternalService.getInstance().invokeQueryStdPosition(stdPositionIds, new Date());
    }

    @Override
    public Map<String, Object> invokeSelectJobHisinfo(List<Long> jobIds, Date date) {
        return IJobExternalService.getInstance().selectJobHisInfo(jobIds, date);
    }

    @Override
    public Map<String, Map<String, Object>> queryAdminorgByNumber(List<String> numbers, Date date) {
        // The arguments follow the InvokeParam by position, so the order numbers, date must match
        // the remote method's parameter list.
        return (Map<String, Map<String, Object>>) InvokeHandler.getInstance().invokeService(
                new InvokeParam("hrmp", "haos", "IHAOSAdminOrgService", "queryAdminOrgByNumber"), numbers, date);
    }

    @Override
    public Map<String, Object> queryPositionHisByNumber(List<String> numbers, Date date) {
        // Both position and standard-position code lookups target the hbpm app, while the org
        // calls in this class target haos.
        return (Map<String, Object>) InvokeHandler.getInstance().invokeService(
                new InvokeParam("hrmp", "hbpm", "IPositionService", "queryPositionHisByNumber"), numbers, date);
    }

    @Override
    public Map<String, Object> queryStdPositionByNumber(List<String> numbers, Date date) {
        return (Map<String, Object>) InvokeHandler.getInstance().invokeService(
                new InvokeParam("hrmp", "hbpm", "IStandardPositionQueryService", "queryStandardPositionByNumber"), numbers, date);
    }
}
