/*
 * Resolves part-time service interfaces to implementation instances through a fixed table that
 * maps an interface's simple name to an implementation class name. The instance is then obtained
 * from TypesContainer by that class name. A name that is not registered fails with a localized
 * RuntimeException.
 */
package kd.hr.hdm.business.domain.parttime;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

public class ParttimeServiceFactory {

    //服务实现类对照表,新增实现类时也需要在这里配置
    private static Map<String, String> serviceMap = new HashMap<>();

    static {
        // Keys are bare simple names, so two interfaces with the same simple name in different
        // packages would share one entry.
        serviceMap.put("IParttimePersonService",//兼职人员服务
                "kd.hr.hdm.business.domain.parttime.external.impl.ParttimePersonServiceImpl");
        serviceMap.put("IParttimePersonalChangeService",//兼职人员异动服务
                "kd.hr.hdm.business.domain.parttime.external.impl.ParttimePersonalChangeServiceImpl");
        serviceMap.put("IParttimeBillService",
                "kd.hr.hdm.business.domain.parttime.service.impl.PartimeBillServiceImpl");
        serviceMap.put("IJobExternalService",
                "kd.hr.hdm.business.domain.parttime.external.impl.JobExternalServiceImpl");
        serviceMap.put("IParttimeAdminOrgExternalService",
                "kd.hr.hdm.business.domain.parttime.external.impl.ParttimeAdminOrgExternalServiceImpl");
        serviceMap.put("IParttimeBatchService",
                "kd.hr.hdm.business.domain.parttime.service.impl.ParttimeBatchServiceImpl");
    }

    public static <T> T getService(Class<T> clazz) {
        // The cast is unchecked, so the result matches clazz only if the registered class
        // implements it.
        return (T) getService(clazz.getSimpleName());
    }

    public static Object getService(String serviceName) {

        String className = serviceMap.get(serviceName);
        if (className == null) {
            // The %s in the localized template is filled with the requested name, so the message
            // names the missing service.
            throw new RuntimeException(
                    String.format(Locale.ROOT, ResManager.loadKDString("%s对应的服务实现未找到", "ParttimeServiceFactory_0", "hr-hdm-business", new Object[0]), serviceName));
        }

        return TypesContainer.getOrRegisterSingletonInstance(className);
    }
}
