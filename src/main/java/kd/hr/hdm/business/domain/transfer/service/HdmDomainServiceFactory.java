/*
 * Resolves domain services by interface simple name to a fully qualified implementation class
 * name, and returns the instance that TypesContainer holds for that class. The static map is
 * filled once, when the class loads. getService(Class) uses clazz.getSimpleName() as the key, so
 * an interface can be resolved only if its simple name is registered here. An unknown name fails
 * with a localized RuntimeException.
 */
package kd.hr.hdm.business.domain.transfer.service;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

/**
 * 调动领域服务工厂：接口简名 -> 实现类
 */
public class HdmDomainServiceFactory {

    /**
     * Package prefix for the domain service implementations.
     */
    private static final String IMPL = "kd.hr.hdm.business.domain.transfer.service.impl.";

    /**
     * Package prefix for the external service adapters.
     */
    private static final String EXTERNAL_IMPL = "kd.hr.hdm.business.domain.transfer.service.external.impl.";

    //服务实现类对照表,新增实现类时也需要在这里配置
    private static final Map<String, String> SERVICE_MAP = new HashMap<>();

    static {
        SERVICE_MAP.put("IEffectTransferService", IMPL + "EffectTransferServiceImpl");
        SERVICE_MAP.put("ITransferEffectForSecondDevelopService", IMPL + "TransferEffectForSecondDevelopServiceImpl");
        SERVICE_MAP.put("ITransferScheduleEffectValidatorService", IMPL + "TransferScheduleEffectValidatorServiceImpl");
        SERVICE_MAP.put("ITransferConfirmValidatorService", IMPL + "TransferConfirmValidatorServiceImpl");
        SERVICE_MAP.put("ITransferSubmitValidatorService", IMPL + "TransferSubmitValidatorServiceImpl");
        SERVICE_MAP.put("ITransferSaveValidatorService", IMPL + "TransferSaveValidatorServiceImpl");
        SERVICE_MAP.put("ITransferUnSubmitValidatorService", IMPL + "TransferUnSubmitValidatorServiceImpl");
        SERVICE_MAP.put("ITransferTerminalValidatorService", IMPL + "TransferTerminalServiceImpl");
        SERVICE_MAP.put("ITransferValidatorService", IMPL + "TransferValidatorServiceImpl");
        SERVICE_MAP.put("ITransferPersonChangeService", IMPL + "TransferPersonChangeServiceImpl");
        SERVICE_MAP.put("ITransferPersonCallBackService", IMPL + "TransferPersonCallBackServiceImpl");
        SERVICE_MAP.put("ITransferCallBackService", IMPL + "TransferCallBackServiceImpl");
        SERVICE_MAP.put("ITransferPostPatternService", IMPL + "TransferPostPatternServiceImpl");
        SERVICE_MAP.put("ITransferPropertyChangeValidatorService", IMPL + "TransferPropertyChangeValidatorServiceImpl");
        SERVICE_MAP.put("ITransferBillService", IMPL + "TransferBillServiceImpl");
        SERVICE_MAP.put("ITransferBillDomainService", IMPL + "TransferBillDomainServiceImpl");
        SERVICE_MAP.put("ITransferOperationService", IMPL + "TransferOperationServiceImpl");
        SERVICE_MAP.put("ITransferBatchService", IMPL + "TransferBatchServiceImpl");
        SERVICE_MAP.put("ITransferBatchEntryService", IMPL + "TransferBatchEntryServiceImpl");
        SERVICE_MAP.put("IBatchTransferBillService", IMPL + "BatchTransferBillServiceImpl");
        SERVICE_MAP.put("IBatchTransferValidatorService", IMPL + "BatchTransferValidatorServiceImpl");
        SERVICE_MAP.put("ITransferBillListService", IMPL + "TransferBillListServiceImpl");
        SERVICE_MAP.put("ITransferBillValidateService", IMPL + "TransferBillValidateServiceImpl");
        SERVICE_MAP.put("ITransferInfoChangeDialogValidatorService", IMPL + "TransferInfoChangeDialogValidatorServiceImpl");
        SERVICE_MAP.put("ITransferInfoChangeValidatorService", IMPL + "TransferInfoChangeValidatorServiceImpl");
        SERVICE_MAP.put("IMyTransferNewValidatorService", IMPL + "MyTransferNewValidatorServiceImpl");
        SERVICE_MAP.put("PersonExternalService", EXTERNAL_IMPL + "PersonExternalServiceImpl");
        SERVICE_MAP.put("PersonalChangeExternalService", EXTERNAL_IMPL + "PersonalChangeExternalServiceImpl");
        SERVICE_MAP.put("PositionExternalService", EXTERNAL_IMPL + "PositionExternalServiceImpl");
        SERVICE_MAP.put("TransferStaffService", EXTERNAL_IMPL + "TransferStaffServiceImpl");
        SERVICE_MAP.put("AdminOrgExternalService", EXTERNAL_IMPL + "AdminOrgExternalServiceImpl");
        SERVICE_MAP.put("JobExternalService", EXTERNAL_IMPL + "JobExternalServiceImpl");
        SERVICE_MAP.put("HrcsExternalService", EXTERNAL_IMPL + "HrcsExternalServiceImpl");
        // These two import validators sit outside both prefixes, so their full class names are
        // written out.
        SERVICE_MAP.put("TransferEntryImportValidateService", "kd.hr.hdm.business.domain.transfer.batchimport.EntryImportValidateServiceImpl");
        SERVICE_MAP.put("PartTimeEntryImportValidateService", "kd.hr.hdm.business.domain.parttime.batchimport.PartTimeEntryImportValidateServiceImpl");
    }

    public static <T> T getService(Class<T> clazz) {
        // The cast is unchecked. If the registered class does not implement clazz, the
        // ClassCastException appears at the caller's assignment, not here.
        return (T) getService(clazz.getSimpleName());
    }

    public static Object getService(String serviceName) {
        // Keys are simple names, so the package of the requested interface plays no part in the
        // lookup.
        String className = SERVICE_MAP.get(serviceName);
        if (className == null) {
            // The localized template has %s replaced by serviceName, and Locale.ROOT keeps the
            // formatting independent of the user's locale.
            throw new RuntimeException(String.format(Locale.ROOT, ResManager.loadKDString("%s对应的服务实现未找到",
                    "HdmDomainServiceFactory_0", "hr-hdm-business", new Object[0]), serviceName));
        }
        // The static block only stores strings, so a wrong class name in SERVICE_MAP is not
        // noticed until that service is first requested here.
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }
}
