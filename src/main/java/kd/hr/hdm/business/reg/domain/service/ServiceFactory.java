/*
 * Resolves reg domain services by interface simple name. A static table maps each name to an
 * implementation class name, and the class-based lookup reduces to the string lookup. Instances
 * come from the platform type container as singletons, so every caller asking for the same name
 * shares one object. The table is filled once in the static block and is not changed afterwards.
 */
package kd.hr.hdm.business.reg.domain.service;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

/**
 * 转正领域服务工厂：接口简单类名 -> 实现类全名
 */
public class ServiceFactory {
    /**
     * Keys must equal the interfaces' simple names exactly, because lookups never see the package.
     */
    private static Map<String, String> serviceMap = new HashMap<>();

    static{
        serviceMap.put("IDataBaseAboutService", "kd.hr.hdm.business.reg.domain.service.impl.common.DataBaseAboutServiceImpl");
        serviceMap.put("IRegDateService", "kd.hr.hdm.business.reg.domain.service.impl.common.RegDateServiceImpl");
        serviceMap.put("IRuleEngineService", "kd.hr.hdm.business.reg.domain.service.impl.common.RuleEngineServiceImpl");
        serviceMap.put("IRegEarlyWarnService", "kd.hr.hdm.business.reg.domain.service.impl.earlywarn.RegEarlyWarnServiceImpl");
        serviceMap.put("IBatchRegApplyValidateService", "kd.hr.hdm.business.reg.domain.service.impl.validate.BatchRegApplyValidateServiceImpl");
        serviceMap.put("IRegWorkFlowService", "kd.hr.hdm.business.reg.domain.service.impl.workflow.RegWorkFlowServiceImpl");
        serviceMap.put("IBatchRegBillService", "kd.hr.hdm.business.reg.domain.service.impl.bill.BatchRegBillServiceImpl");
        serviceMap.put("IPersonAboutService", "kd.hr.hdm.business.reg.domain.service.impl.bill.PersonAboutServiceImpl");
        serviceMap.put("IRegEffectService", "kd.hr.hdm.business.reg.domain.service.impl.bill.RegEffectServiceImpl");
        serviceMap.put("IRegInitService", "kd.hr.hdm.business.reg.domain.service.impl.bill.RegInitServiceImpl");
        serviceMap.put("IRegPersonChangeService", "kd.hr.hdm.business.reg.domain.service.impl.bill.RegPersonChangeServiceImpl");
        serviceMap.put("IRegUpgradeRecordService", "kd.hr.hdm.business.reg.domain.service.impl.bill.RegUpgradeRecordServiceImpl");
        serviceMap.put("IRegBillService", "kd.hr.hdm.business.reg.domain.service.impl.bill.RegBillServiceImpl");
    }

    public static <T> T getService(Class<T> clazz){
        // Only the simple name is used, e.g. IRegBillService.class resolves to the
        // RegBillServiceImpl entry. The cast to T is unchecked, so a wrong mapping only fails as a
        // ClassCastException where the caller uses the result.
        return (T)getService(clazz.getSimpleName());
    }

    public static Object getService(String serviceName){
        String className = serviceMap.get(serviceName);
        // An unknown name fails at once with a localized message instead of returning null.
        if (className == null) {
            throw new RuntimeException(String.format(Locale.ROOT, ResManager.loadKDString("%s对应的服务实现未找到", "ServiceFactory_0", "hr-hdm-business"), serviceName));
        }
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }

}
