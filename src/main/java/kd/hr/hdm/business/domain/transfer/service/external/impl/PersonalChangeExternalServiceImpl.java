/*
 * Forwards personal-change cross-validation and action lookups to IHPFSPersonChgService through
 * the shared InvokeHandler and keeps no state of its own. Both validate methods return the
 * response map unchanged, while invokerChgActionQuery unpacks the response itself.
 */
package kd.hr.hdm.business.domain.transfer.service.external.impl;

import java.util.List;
import java.util.Map;

import kd.hr.hdm.business.domain.transfer.service.external.PersonalChangeExternalService;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeHandler;
import kd.hr.hdm.business.domain.transfer.service.invoke.InvokeParam;

public class PersonalChangeExternalServiceImpl implements PersonalChangeExternalService {
    @Override
    public Map<String, Object> invokerPerChgCrossValidate(Map<String, Object> paramMap) {
        return (Map<String, Object>)InvokeHandler.getInstance().invokeService(new InvokeParam("hr", "hpfs", "IHPFSPersonChgService", "crossValidate"), paramMap);
    }

    @Override
    public Map<String, Object> invokerBatchPerChgCrossValidate(List<Map<String, Object>> params) {
        return (Map<String, Object>)InvokeHandler.getInstance().invokeService(new InvokeParam("hr", "hpfs", "IHPFSPersonChgService", "crossValidateBatch"), params);
    }

    @Override
    public String invokerChgActionQuery(String entityName, String name) {
        // A success response gives the data entry as a string, so an action id 42 comes back as
        // "42". A missing data entry or a false success flag gives null, and the success entry is
        // unboxed, so it has to be present.
        Map<String, Object> result = (Map)InvokeHandler.getInstance().invokeService(new InvokeParam("hr", "hpfs", "IHPFSPersonChgService", "getActionByName"), entityName,name);
        if ((Boolean)result.get("success")){
            Object id = result.get("data");
            return id == null ? null: id.toString();
        }
        return null;
    }
}
