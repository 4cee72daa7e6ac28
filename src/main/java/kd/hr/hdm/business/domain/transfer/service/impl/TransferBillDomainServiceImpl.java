/*
 * Answers transfer-bill domain queries: it loads a bill by primary key, finds an employee's work
 * location before the change and that location's country, fetches an employee file from the hspm
 * service, and abandons the workflow instance tied to a bill. The methods do not depend on each
 * other. Their only shared state is the static repository and handler singletons, which are
 * obtained once when the class loads.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.application.transfer.service.handler.HdmBaseDataHandler;
import kd.hr.hdm.business.domain.transfer.repository.LocationRepository;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillDomainService;

/**
 * description: 调动单领域服务实现
 */

public class TransferBillDomainServiceImpl implements ITransferBillDomainService {

    private static final Log LOGGER = LogFactory.getLog(TransferBillDomainServiceImpl.class);

    /**
     * Singletons obtained once at class load and shared by getCountryId and getBaseLocationId,
     * which both start from the same location lookup.
     */
    private static final LocationRepository LOCATION_REPOSITORY = LocationRepository.getInstance();

    private static final HdmBaseDataHandler HDMBASEDATA_HANDLER = HdmBaseDataHandler.getInstance();

    @Override
    public DynamicObject findTransferBillById(String selectProperties, Object pk){
        return TransferBillRepository.getInstance().queryOne(selectProperties, pk);
    }

    /**
     * description: 获取指定变动前雇员工作地点的国家信息
     * @param employeeId 变动前雇员id
     * @return 国家地区ID
     */
    @Override
    public long getCountryId(long employeeId) {
        LOGGER.info("HDM TransferBillDomainService getCountryId employeeId : {}",Long.toString(employeeId) );
        // Walks base location, then its location, then that location's country, reading each
        // property through the base-data handler, and returns the country record's id.
        DynamicObject baseLoaction = LOCATION_REPOSITORY.getLoacition(employeeId);
        DynamicObject location = (DynamicObject) HDMBASEDATA_HANDLER.getProperty(baseLoaction,"location");
        DynamicObject country = (DynamicObject) HDMBASEDATA_HANDLER.getProperty(location,"country");
        return country.getLong("id");
    }

    /**
     * description: 获取指定变动前雇员的工作地点id
     * @param employeeId 变动前雇员id
     * @return 变动前工作地点id
     */
    @Override
    public long getBaseLocationId(long employeeId) {
        LOGGER.info("HDM TransferBillDomainService getBaseLocationId employeeId :{}",Long.toString(employeeId) );
        DynamicObject baseLoaction = LOCATION_REPOSITORY.getLoacition(employeeId);
        // An employee with no location record yields 0 instead of an exception, so callers see 0
        // as "no base location".
        if (null == baseLoaction) {
            return 0L;
        }
        return baseLoaction.getLong("id");
    }

    @Override
    public Map<String, Object> getErmanfile(Long ermanfileId) {
        // Remote call to getErmanfile on the hspm app's IHSPMService, passing the id as the only
        // argument; the result is cast unchecked to a map.
        return (Map<String, Object>) HRMServiceHelper.invokeHRService(
                "hspm",
                "IHSPMService",
                "getErmanfile",
                new Object[] { ermanfileId });
    }

    /**
     * 废弃单据对应的流程实例
     */
    @Override
    public void terminateWorkFlow(DynamicObject dy) {
        // The bill id, as a string, is the business key under which its workflow process instance
        // is looked up.
        String billId = dy.get("id").toString();
        Long instanceId = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey(billId);
        // A null or 0 instance id means no process instance exists for the bill, so nothing is
        // abandoned.
        if(!Objects.isNull(instanceId) && !instanceId.equals(0L)){
            try {
                LOGGER.info("Transferbill terminate work flow , instanceid : [{}]", instanceId);
                // TX.notSupported suspends any surrounding transaction, so the abandon runs
                // outside the caller's transaction and is not rolled back with it.
                try(TXHandle txHandle = TX.notSupported()) {
                    WorkflowServiceHelper.abandon(instanceId);
                }
            } catch (Exception exception) {
                // Errors from the abandon step are logged and not rethrown, so the caller carries
                // on even if the instance could not be abandoned.
                LOGGER.error(exception);
            }
        }
    }
}
