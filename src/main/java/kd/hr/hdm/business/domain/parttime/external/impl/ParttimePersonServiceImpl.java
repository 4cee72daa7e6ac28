/*
 * Implements the person service by forwarding each call through InvokeHandler to a fixed remote
 * target and casting the reply. Status and employment-relation calls go to one target group and
 * employment-file calls to another, as the InvokeParam arguments show.
 */
package kd.hr.hdm.business.domain.parttime.external.impl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.parttime.external.IParttimePersonService;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeHandler;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeParam;

public class ParttimePersonServiceImpl implements IParttimePersonService {

    @Override
    public Map<Long, DynamicObject> getEmployeeStatus(List<Long> personIds) {
        return (Map<Long, DynamicObject>) InvokeHandler.getInstance().invokeService(
                new InvokeParam("hrmp", "hrpi", "IHRPIEmployeeService", "getEmployeeStatus"),
                personIds);
    }

    @Override
    public Map<Long, DynamicObject> listPrimaryErmanfFile(List<Long> personIds) {
        return (Map<Long, DynamicObject>) InvokeHandler.getInstance().invokeService(
                new InvokeParam("hr", "hspm", "IHSPMService", "listPrimaryErmanFile"),
                personIds);
    }

    @Override
    public Map<String, Object> getEmpentrel(long employeeId) {
        // The primitive employeeId is boxed when it is passed to invokeService.
        return (Map<String, Object>) InvokeHandler.getInstance().invokeService(
                new InvokeParam("hrmp", "hrpi", "IHRPIEmployeeService", "getEmpentrel"),
                employeeId);
    }

    @Override
    public DynamicObject[] listErManFileByPkIds(List<Long> pkIds) {
        DynamicObject[] dys = (DynamicObject[])  InvokeHandler.getInstance().invokeService(
                new InvokeParam("hr", "hspm", "IHSPMService", "listErManFilesByPkIds"),
                pkIds);
        // A null reply becomes an empty array, so callers can iterate the result without a null
        // check.
        return dys == null ? new DynamicObject[0] : dys;
    }

    @Override
    public Map<String, Object> getErManFile(Long pkId) {
        return (Map<String, Object>) InvokeHandler.getInstance().invokeService(
                new InvokeParam("hr", "hspm", "IHSPMService", "getErmanfile"), pkId);
    }
}
