/*
 * Maps a service interface's simple name to an implementation class name and returns the instance
 * TypesContainer holds for that class. A name not in the fixed map throws a RuntimeException with
 * a localized message.
 */
package kd.hr.hdm.business.application.transfer.service;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

/**
 * 应用服务工厂：接口简单类名 -> 实现类全名
 */
public class HdmAppServiceFactory {
    /**
     * Filled once in the static block. Keys are simple names, so the package of the requested
     * interface plays no part.
     */
    private static Map<String, String> serviceMap = new HashMap<>();

    static{
        serviceMap.put("IRegBillServiceForQuit", "kd.hr.hdm.business.application.reg.service.impl.RegBillServiceForQuitImpl");
        serviceMap.put("IBatchRegService", "kd.hr.hdm.business.application.reg.service.impl.BatchRegServiceImpl");
        serviceMap.put("ITransferBillApplicationService", "kd.hr.hdm.business.application.transfer.service.impl.TransferBillApplicationServiceImpl");
    }

    public static <T> T getService(Class<T> clazz){
        // The cast is unchecked, so a mapped class that does not implement T fails only where the
        // caller uses the result.
        return (T)getService(clazz.getSimpleName());
    }

    public static Object getService(String serviceName){
        String className = serviceMap.get(serviceName);
        if (className == null) {
            throw new RuntimeException(String.format(Locale.ROOT, ResManager.loadKDString("%s对应的服务实现未找到", "HdmAppServiceFactory_0", "hr-hdm-business"), serviceName));
        }
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }

}
