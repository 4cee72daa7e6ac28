/*
 * Resolves service interfaces to implementation instances through a fixed table that maps a simple
 * interface name to a fully qualified implementation class name. The table is filled once in a
 * static block. The typed overload looks up the class's simple name and casts the result. The
 * string overload hands the mapped class name to TypesContainer.getOrRegisterSingletonInstance.
 */
package kd.hr.hdm.business.domain.service;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {
    private static Map<String, String> serviceMap = new HashMap<>();

    static{
        serviceMap.put("IHSPMService", "kd.hr.hdm.business.domain.service.hspm.impl.IHSPMServiceImpl");
        serviceMap.put("IHRPIService", "kd.hr.hdm.business.domain.service.hrpi.impl.IHRPIServiceImpl");
        serviceMap.put("IHRCSService", "kd.hr.hdm.business.domain.service.hcrs.impl.IHRCSServiceImpl");
        serviceMap.put("IBRMRuleEngineService", "kd.hr.hdm.business.domain.service.brm.impl.HBRMRuleEngineServiceImpl");
        serviceMap.put("IHLCMService", "kd.hr.hdm.business.domain.service.hlcm.impl.IHLCMServiceImpl");
        serviceMap.put("IHBPMService", "kd.hr.hdm.business.domain.service.hbpm.impl.IHBPMServiceImpl");
        serviceMap.put("ImportValidateService", "kd.hr.hdm.business.common.impl.ImportValidateServiceImpl");
    }
    /**
     * Only the simple name is the key, so interfaces that share a simple name across packages
     * resolve to the same entry. The cast to T is unchecked.
     */
    public static <T> T getService(Class<T> clazz){
        return (T)getService(clazz.getSimpleName());
    }

    public static Object getService(String serviceName){
        String className = serviceMap.get(serviceName);
        // An unmapped name fails fast with a localized runtime exception instead of returning
        // null.
        if (className == null) {
            throw new RuntimeException(String.format(Locale.ROOT, ResManager.loadKDString("%s对应的服务实现未找到", "ServiceFactory_0", "hr-hdm-business"), serviceName));
        }
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }

}
